/* Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo sign-in through the
 * Weibo app. Without the app (com.sina.weibo) the listener gets onFailure saying Weibo is not
 * installed; with it, Weibo's SSO activity is started for result (request code 32973) and Weibo
 * answers through the activity result. Nobody is ever signed in by this class itself. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeClientSso(WbAuthListener listener) {
        if (!WbSdk.isWbInstall(activity)) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        AuthInfo authInfo = WbSdk.getAuthInfo();
        if (authInfo != null) {
            intent.putExtra("appKey", authInfo.getAppKey());
            intent.putExtra("redirectUri", authInfo.getRedirectUrl());
            intent.putExtra("scope", authInfo.getScope());
        }
        intent.putExtra("packagename", activity.getPackageName());
        // Weibo's answer never reaches the listener here; the SDK passes it on through
        // authorizeCallBack.
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }
}
