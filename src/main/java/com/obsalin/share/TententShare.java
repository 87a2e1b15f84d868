/*
 * Shares a link to QQ or Qzone through the Tencent SDK, using the jsondict inherited from
 * ShareHelper. Share reads the action, then fills a parameter Bundle from the title, desc, url and
 * imgurl fields and calls shareToQQ or shareToQzone on the adapter's activity. Qzone takes its
 * image as a one-element list, while QQ takes a single string. Any other action does nothing.
 */
package com.obsalin.share;

import android.os.Bundle;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TententShare extends ShareHelper {

    public TententShare(JsAdapterHelper jsadapter) {
        super(jsadapter);
    }

    @Override
    public void Share() {
        final Bundle params = new Bundle();
        // A new Tencent instance is created on each call from AppConfig.qq_appid.
        Tencent mTencent=Tencent.createInstance(AppConfig.qq_appid,jsAdapter.activity);
        //分享到qq,qzone
        switch (jsondict.getString("action")){
            case "appqq":
                params.putInt("req_type", 1);
                params.putString("title" , jsondict.getString("title"));
                params.putString("summary" , jsondict.getString("desc"));
                params.putString("targetUrl" , jsondict.getString("url"));
                params.putString("imageUrl" , jsondict.getString("imgurl"));
                // With a null listener, no share result is reported back.
                mTencent.shareToQQ(jsAdapter.activity, params, null);
                break;
            case "appqzone":
                params.putInt("req_type", 1);
                params.putString("title", jsondict.getString("title"));// 标题
                params.putString("summary", jsondict.getString("desc"));// 摘要
                params.putString("targetUrl", jsondict.getString("url"));// 内容地址
                // Qzone expects a list of image URLs, so the single imgurl is wrapped in a
                // one-element list.
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(jsondict.getString("imgurl"));
                params.putStringArrayList("imageUrl", imageUrls);
                mTencent.shareToQzone(jsAdapter.activity, params, null);
                break;
        }
    }
}
