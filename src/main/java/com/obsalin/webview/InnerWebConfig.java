/*
 * Reuses RssWebConfig's settings, then installs a stock WebViewClient in place of RssWebClient.
 */
package com.obsalin.webview;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 内嵌网页设置：链接在内嵌视图中打开，不挂jsadapter
 */
public class InnerWebConfig {
    public InnerWebConfig(Activity activity, RssWebView web) {
        RssWebConfig.settings(web);
        web.setWebViewClient(new WebViewClient());
    }
}
