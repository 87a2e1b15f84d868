/*
 * A client for paying inside the web view instead of in an external app. "alipay" URLs are
 * swallowed, and quit or back URLs close the activity. Every other navigation sends the shared
 * static handler a message: what is 1 for the payment page and 0 otherwise. The base client then
 * handles the load. AliPayWebView swaps in its own handler before any loading.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebClient;
import com.obsalin.webview.RssWebConfig;
import com.obsalin.webview.RssWebView;

/**
 * Ali pay
 * 支付宝配置，不调用app需设置
 */
public class AliPayWebConfig extends RssWebConfig{
	/**
	 * A plain Handler's handleMessage does nothing, so messages sent before AliPayWebView replaces
	 * this are dropped.
	 */
	public static Handler webviewhandler = new Handler();
	public AliPayWebConfig(final Activity activity, RssWebView web, final JsAdapterHelper jsAdapter) {
		super(activity, web, jsAdapter);
		web.setWebViewClient(new RssWebClient(activity, web, jsAdapter){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v("alipay",url);
				if(url.startsWith("alipay")){
					return true;
				}else if(url.endsWith("pay/quit")||url.indexOf("pay/back")>0){
					activity.finish();
					return true;
				}
				Message mesg = new Message();
				if( (url.indexOf("h5Continue.htm")>0) || url.startsWith("https://mclient.alipay.com/h5/back")) { //支付页面
					mesg.what = 1;
				}else{
					mesg.what = 0;
				}
				webviewhandler.sendMessage(mesg);

				return super.shouldOverrideUrlLoading(view, url);
			}
		});


	}
}
