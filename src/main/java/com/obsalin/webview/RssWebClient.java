/*
 * Holds the activity, web view and adapter for subclasses; with no overrides it keeps the stock
 * WebViewClient behaviour.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.obsalin.core.JsAdapterHelper;

/**
 * 页面链接在本视图内打开；支付等配置类继承它拦截各自的链接
 */
public class RssWebClient extends WebViewClient {
    protected Activity activity;
    protected RssWebView webView;
    protected JsAdapterHelper jsAdapter;

    public RssWebClient(Activity activity, RssWebView web, JsAdapterHelper jsAdapter) {
        this.activity = activity;
        this.webView = web;
        this.jsAdapter = jsAdapter;
    }
}
