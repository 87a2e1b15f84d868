/*
 * Shows the payment URL from the launching intent's "url" extra in an RssWebView configured by
 * AliPayWebConfig. A back button finishes the activity. A handler installed into
 * AliPayWebConfig.webviewhandler shows the button on the payment page and hides it elsewhere.
 * Results from activities it launches are passed to the JS adapter.
 */
package com.obsalin.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.obsalin.R;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.webview.RssWebView;

/**
 * Ali pay设置
 * ali pay Settings
 */
public class AliPayWebView extends Activity {
	private RssWebView webView;
	private JsAdapterHelper jsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ali_pay);
		Bundle bundle = getIntent().getExtras();
		final ImageButton backbtn = (ImageButton)findViewById(R.id.paywebviewback);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Installed before the config and loadUrl, so the first navigation's message already
		// reaches this handler. Because it is created on the UI thread, handleMessage can change
		// view visibility.
		AliPayWebConfig.webviewhandler = new Handler(){
			@Override
			public void handleMessage(Message mesg) {
				Log.v("msg",""+mesg.what);
				if(mesg.what == 1) { //支付页面
					backbtn.setVisibility(View.VISIBLE);
				}else{
					backbtn.setVisibility(View.GONE);
				}
			}
		};
		this.webView = (RssWebView)findViewById(R.id.rsseasywebview);
		// Alpha 0 turns the web view's background transparent; this requires the view to have a
		// background drawable.
		webView.getBackground().setAlpha(0);
		jsAdapter = new JsAdapterHelper(this,webView);
		new AliPayWebConfig(this,webView,jsAdapter);

		// Requires the launching intent to carry extras with a "url" string, as AliAppConfig's
		// fallback supplies.
		webView.loadUrl(bundle.getString("url"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The adapter sees each result before the base class does.
		jsAdapter.onActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
