/*
 * Routes the page's file input to JsAdapterHelper's gallery, photo or video pickers. adapter()
 * stores the options ahead of time; onShowFileChooser then parks the page's callback on jsAdapter
 * and, when PowerHelper allows, openFileChooser copies the options into jsAdapter.jsondict tagged
 * with action webview before picking. The newest instance sits in a static field so other code can
 * reach it.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.PowerHelper;
import com.obsalin.media.RecordVideoActivity;

/**
 * 网页文件选择：WebUpload设置的选项决定从相册(16)、拍照(22)或录像(26)取文件，结果在onActivityResult中交回页面
 */
public class RssChromeClient extends WebChromeClient {
    public static RssChromeClient adapterChrome;
    Activity activity;
    JsAdapterHelper jsAdapter;
    Bundle options = new Bundle();

    public RssChromeClient(Activity activity, JsAdapterHelper jsAdapter) {
        this.activity = activity;
        this.jsAdapter = jsAdapter;
        adapterChrome = this;
    }

    public void adapter(Bundle bundle) {
        // Copies the bundle so later changes by the caller leave the stored options alone.
        options = new Bundle(bundle);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        jsAdapter.uploadmessages = filePathCallback;
        jsAdapter.jsondict = new Bundle(options);
        if (PowerHelper.WebViewUpFile()) openFileChooser();
        // Returns true even when the chooser is not opened, telling the WebView the callback is
        // taken over.
        return true;
    }

    public void openFileChooser() {
        jsAdapter.jsondict = new Bundle(options);
        jsAdapter.jsondict.putString("action", "webview");
        // Reads the stored options' own action, not the webview tag just put into jsondict; any
        // other or missing value opens the gallery.
        switch (options.getString("action", "")) {
            case "takephoto":
                jsAdapter.TakePhotos();
                break;
            case "shooting":
                Intent intent = new Intent(activity, RecordVideoActivity.class);
                intent.putExtras(options);
                intent.putExtra("webview", true);
                activity.startActivityForResult(intent, 26);
                break;
            default:
                jsAdapter.GallerySelect();
                break;
        }
    }
}
