/*
 * Passes both constructors straight to WebView, so it can be built in code or from a layout.
 */
package com.obsalin.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RssWebView extends WebView {
    public RssWebView(Context context) {
        super(context);
    }

    public RssWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
