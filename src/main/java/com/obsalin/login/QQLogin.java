/*
 * Handles QQ login in two calls that share the static Tencent instance. login creates that
 * instance on first use and starts the QQ authorisation, whose listener only logs. getUserInfo
 * takes a login response from "key_response" and installs its token and openid on the instance. It
 * then requests the profile on a new thread and reports openid, nickname, sex, province, city and
 * avatar through the adapter's login callback.
 */
package com.obsalin.login;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin extends LoginHelper{

	/**
	 * Every QQLogin shares this instance, and only login assigns it. getUserInfo therefore needs a
	 * prior login in the same process; otherwise the null reference throws and is reported
	 * onError.
	 */
	public static Tencent tencent;
	
	public QQLogin(JsAdapterHelper jsAdapterHelper) {
		super(jsAdapterHelper);
	}
	

    @Override
    public void login() {
    	
    	if (tencent==null) {
			tencent=Tencent.createInstance(AppConfig.qq_appid, this.jsAdapter.activity);
		}
    	
		// Without the QQ app installed, a toast is shown and no authorisation or callback follows.
		boolean qqInstall = tencent.isQQInstalled(jsAdapter.activity);
		if(!qqInstall){
			Toast.makeText(jsAdapter.activity, "QQ客户端没有安装，请安装后在使用此功能", Toast.LENGTH_LONG).show();
			return;
		}

			IUiListener listener = new IUiListener() {
    			@Override
    			public void onComplete(Object response) {
					Log.v("tencent",response.toString());
				}
    			@Override
    			public void onError(UiError error) {
					Log.v("tencent","onError");
    			}
    			
    			@Override
    			public void onCancel() {
					Log.v("tencent","onCancel");
				}
    		};
			// This listener sends nothing to the adapter; getUserInfo reads its response from the
			// Bundle it is given, not from this listener.
			tencent.login(this.jsAdapter.activity,"all",listener);
    	}

    @Override
    public void getUserInfo(final Bundle jsondict) {
    	
      new Thread() {
        @Override
        public void run() {
            try {
                // A missing "key_response" becomes an empty string, which the JSONObject
                // constructor rejects, so it is answered onError below.
                JSONObject result = new JSONObject(jsondict.getString("key_response",""));
                final String openid = result.getString("openid");
                // A missing openid throws in getString above and is caught below; this check
                // handles only an empty value. Both are answered onError.
                if (openid.isEmpty() ) {
                    QQLogin.this.jsAdapter.RssAppLoginCallBack(new RssBundle().onError("openid is empty").getBundle());
                    return;
                }
                // The UserInfo request is built from getQQToken, so the token and openid are set
                // on the instance first.
                tencent.setAccessToken(result.getString("access_token"), result.getString("expires_in"));
                tencent.setOpenId(result.getString("openid"));
                UserInfo info = new UserInfo(QQLogin.this.jsAdapter.activity, tencent.getQQToken());
                final IUiListener listener = new IUiListener() {
                  @Override
                  public void onError(UiError e) {
                    QQLogin.this.jsAdapter.RssAppLoginCallBack(new RssBundle().onError(e.errorMessage).getBundle());
                  }

                  @Override
                  public void onComplete(final Object response) {
                    try {

                      JSONObject jsondict = (JSONObject) response;
                      RssBundle rssBundle = new RssBundle().onComplete();
                      rssBundle.keyvalue("openid", openid).keyvalue("nickname", jsondict.getString("nickname"))
                              .keyvalue("sex", jsondict.getString("gender").equals("男") ? "1" : "2")
                              .keyvalue("province", jsondict.getString("province")).keyvalue("city", jsondict.getString("city"))
                              .keyvalue("avatar", jsondict.getString("figureurl_2"));

                      // An error from the user-info request, or a reply without these keys, is
                      // answered onError; a cancel sends no callback.
                      QQLogin.this.jsAdapter.RssAppLoginCallBack(rssBundle.getBundle());
                    } catch (Exception e) {
                    e.printStackTrace();
                    QQLogin.this.jsAdapter.RssAppLoginCallBack(new RssBundle().onError(e.getMessage()).getBundle());
                  }
                  }

                  @Override
                  public void onCancel() {

                  }
                 };
                info.getUserInfo(listener);
                
            } catch (Exception e) {
            e.printStackTrace();
            QQLogin.this.jsAdapter.RssAppLoginCallBack(new RssBundle().onError(e.getMessage()).getBundle());
          }
        }
      }.start();
    }
}
