/*
 * Requests WeChat authorisation with the snsapi_userinfo scope after checking that the app is
 * installed and registering the app id; nothing is sent to the adapter here.
 */
package com.obsalin.login;

import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinLogin extends LoginHelper{

	public WeiXinLogin(JsAdapterHelper jsAdapterHelper) {
		super(jsAdapterHelper);
	}

    @Override
    public void login() {
    	
    	IWXAPI api = WXAPIFactory.createWXAPI(jsAdapter.activity, AppConfig.weixin_appid);
				boolean isInstalled = api.isWXAppInstalled();
				if (isInstalled){
					// If registration fails, the request is skipped with no toast or callback.
					if (api.registerApp(AppConfig.weixin_appid)) {
						SendAuth.Req req = new SendAuth.Req();

						req.scope = "snsapi_userinfo";

						api.sendReq(req);
					}
				}
				else{
					
					Toast.makeText(jsAdapter.activity, "微信没有安装", Toast.LENGTH_LONG).show();
					return;
				}
    }

}
