/*
 * Replaces the client set by the base config with one that catches URLs starting with "alipay".
 * For those, it destroys the web view and opens the URL in any installed app that handles it.
 * Without such an app, it starts AliPayWebView with the adapter's extras. Both routes start for
 * result with the same request code.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebClient;
import com.obsalin.webview.RssWebConfig;
import com.obsalin.webview.RssWebView;

/**
 * 支付宝配置
 */
public class AliAppConfig extends RssWebConfig{

	public AliAppConfig(final Activity activity, RssWebView web, final JsAdapterHelper jsAdapter) {
		super(activity, web, jsAdapter);
		web.setWebViewClient(new RssWebClient(activity, web, jsAdapter){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("aliapp", url);

				if(url.startsWith("alipay")){
					// The web view is destroyed before either route is chosen, so it is gone
					// whichever activity opens.
					view.destroy();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (intent.resolveActivity(activity.getPackageManager()) == null) {

						Intent ati = new Intent(activity,AliPayWebView.class);
						// AliPayWebView reads a "url" string from these extras and loads it, so
						// jsondict must hold one.
						ati.putExtras(jsAdapter.jsondict);
						activity.startActivityForResult(ati,56);
					} else {
						activity.startActivityForResult(intent,56); //打开原生支付宝客户端
					}
				}
				// False for every URL, including the "alipay" ones, so the WebView always goes on
				// with its own loading.
				return false;
			}
		});


	}
}
