/*
 * Picks a ShareHelper subclass from the page's action string; callers then call Share(), which
 * does nothing on this base class.
 */
package com.obsalin.share;

import android.os.Bundle;

import com.obsalin.core.JsAdapterHelper;

/**
 * 按action选择分享平台；未知的action得到不做任何事的ShareHelper
 */
public class ShareHelper {

    JsAdapterHelper jsAdapter;
    Bundle jsondict;

    public ShareHelper(JsAdapterHelper jsAdapter) {
        this.jsAdapter = jsAdapter;
        // Keeps the Bundle object the adapter held at construction, so a later reassignment of
        // jsAdapter.jsondict is not seen here.
        this.jsondict = jsAdapter.jsondict;
    }

    public static ShareHelper factory(JsAdapterHelper jsAdapter) {
        // A missing action reads as an empty string and falls to the default helper rather than
        // failing.
        switch (jsAdapter.jsondict.getString("action", "")) {
            case "appqq":
            case "appqzone":
                return new TententShare(jsAdapter);
            case "appweibo":
                return new WeiBoShare(jsAdapter);
            case "appwxsession":
            case "appwxtimeline":
            case "appwxfavorite":
                return new WeiXinShare(jsAdapter);
            default:
                return new ShareHelper(jsAdapter);
        }
    }

    public void Share() {}
}
