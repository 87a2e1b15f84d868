/*
 * Signs a user in with Alipay on a background thread. The SDK returns an auth code, the app's API
 * host exchanges it for an access token and then for user info, and the mapped profile, or a
 * cancel, goes to the adapter's login callback.
 */
package com.obsalin.login;

import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.PowerHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.net.HttpHelper;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONObject;

public class AliPayLogin extends LoginHelper{

	public static Tencent tencent;
	
	public AliPayLogin(JsAdapterHelper jsAdapterHelper) {
		super(jsAdapterHelper);
	}
	

    @Override
    public void login() {
      // When this check is false, nothing runs and no callback is sent.
      if (!PowerHelper.AppAliPayLogin()) {
        return;
      }
      Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
              try {
                // 调用授权接口，获取授权结果
                Map<String, String> result = new PayTask(jsAdapter.activity).payV2(jsAdapter.jsondict.getString("params"),true);
						 // Only status "9000" counts as success; any other status, or a missing
						 // one, ends in a cancel callback.
						 if (result.get("resultStatus").equals("9000")){
							 String msg=result.get("result");
							 
							 // The +10 skips "auth_code="; for "…auth_code=abc&scope=…" the code
							 // is "abc".
							 String authcode=msg.substring(msg.indexOf("auth_code")+10, msg.indexOf("&scope"));
							 String tokenjson=HttpHelper.Get(AppConfig.apihost+"alipay/token?authcode="+authcode);
							 // The +15 skips access_token":" and the -3 drops the "," before
							 // alipay_user_id, so {"access_token":"T","alipay_user_id":...} yields
							 // T.
							 String token=tokenjson.substring(tokenjson.indexOf("access_token")+15,tokenjson.indexOf("alipay_user_id")-3);
							 String userinfo=HttpHelper.Get(AppConfig.apihost+"alipay/userinfo?token="+token);
                            JSONObject jsondict = new JSONObject(userinfo);
                            RssBundle rssBundle = new RssBundle().onComplete();
                            rssBundle.keyvalue("openid", jsondict.getString("user_id"))
                                    .keyvalue("nickname", jsondict.getString("nick_name"))
                                    .keyvalue("sex", jsondict.getString("gender").equals("m") ? "1" : "2")
                                    .keyvalue("province", jsondict.getString("province")).keyvalue("city", jsondict.getString("city"))
                                    .keyvalue("avatar", jsondict.getString("avatar"));
                            jsAdapter.RssAppLoginCallBack(rssBundle.getBundle());
						 }else{
							 jsAdapter.RssAppLoginCallBack(new RssBundle().onCancel().getBundle());
						 }
              } catch (Exception e) {
            		 // Network, parsing and missing-key errors are all reported as cancel, not as
            		 // error.
            		 jsAdapter.RssAppLoginCallBack(new RssBundle().onCancel().getBundle());
            	  e.printStackTrace();
              }
        };
      };
      Thread authThread = new Thread(authRunnable);
      authThread.start();
    }

    @Override
    public void getUserInfo(Bundle jsondict) {
    	
      new Thread() {
        @Override
        public void run() {

        }
      }.start();
    }
}
