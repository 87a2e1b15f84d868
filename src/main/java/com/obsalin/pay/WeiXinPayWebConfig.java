/*
 * Sets a plain WebViewClient, not the RssWebClient the other configs use. It sends weixin: URLs to
 * an external app for result and loads every other URL in this same web view. Since it returns
 * true for every URL, each load goes through view.loadUrl here rather than the WebView's own
 * navigation.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebConfig;
import com.obsalin.webview.RssWebView;

public class WeiXinPayWebConfig extends RssWebConfig{
	public WeiXinPayWebConfig(final Activity activity, RssWebView web, final JsAdapterHelper jsAdapter) {
		super(activity, web, jsAdapter);

		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Defers to the base client, adding nothing on page finish.
				super.onPageFinished(view, url);
			}

			/**
			 * 微信支付跳转拦截
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("WeiXinPayWebConfig",url);
				/**判断是否为微信支付*/
				if(url.startsWith("weixin:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivityForResult(intent,56); //打开原生微信客户端
				}else{
					// Loading the URL here keeps ordinary navigation inside this web view.
					view.loadUrl(url);
				}
				return true;
			}

		});


	}
}
