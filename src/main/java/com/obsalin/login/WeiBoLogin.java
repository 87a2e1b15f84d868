/*
 * Starts Weibo client SSO. When the Weibo app is installed, the SDK is installed with the app key
 * and return URL, and then an SsoHandler begins authorisation. Its listener only logs success and
 * sends nothing to the adapter.
 */
package com.obsalin.login;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiBoLogin extends LoginHelper{

	public WeiBoLogin(JsAdapterHelper jsAdapterHelper) {
		super(jsAdapterHelper);
	}

	/**
	 * Set on each login call, replacing any earlier handler.
	 */
	SsoHandler ssoHandler;

	@Override
    public void login() {
      // WbSdk.install must run before the SsoHandler is constructed; on failure an error callback
      // is sent and the SSO step is not taken.
      if (WbSdk.isWbInstall(jsAdapter.activity)){
        try {
          // "all" is the requested scope.
          AuthInfo authInfo = new AuthInfo(jsAdapter.activity, AppConfig.weibo_appkey, AppConfig.weibo_return_url,
                  "all");
          WbSdk.install(jsAdapter.activity, authInfo);
        }catch (Exception e){
          Toast.makeText(jsAdapter.activity,e.getMessage(),Toast.LENGTH_LONG).show();
          jsAdapter.RssAppLoginCallBack(new RssBundle().onError(e).getBundle());
          return;
        }
      }
      else{
        // A missing Weibo app gets only a toast; unlike an install failure, no callback is sent.
        Toast.makeText(jsAdapter.activity, "微博客户端没有安装，请安装后在使用此功能", Toast.LENGTH_LONG).show();
        return;
      }
      ssoHandler = new SsoHandler(jsAdapter.activity);
      ssoHandler.authorizeClientSso(new WbAuthListener() {
        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
				  Log.v("oauth2AccessToken","oauth2AccessToken");
        }
        
        @Override
        public void cancel() {
        }
        
        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        }
      });

    	
    }

    @Override
    public void getUserInfo(Bundle jsondict) {
    	
    }
}
