/*
 * Configures a web view for the app's own pages, building both clients on the same activity and
 * adapter.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.webkit.WebSettings;

import com.obsalin.core.JsAdapterHelper;

/**
 * 页面设置：启用JS与本地存储，挂上RssWebClient和RssChromeClient
 */
public class RssWebConfig {
    public RssWebConfig(Activity activity, RssWebView web, JsAdapterHelper jsAdapter) {
        settings(web);
        web.setWebViewClient(new RssWebClient(activity, web, jsAdapter));
        web.setWebChromeClient(new RssChromeClient(activity, jsAdapter));
    }

    /**
     * Package-private so InnerWebConfig can apply the same settings without the bridge clients.
     */
    static void settings(RssWebView web) {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // Lets page media start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
