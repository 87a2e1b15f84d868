/* Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent): QQ sign-in and share. QQ counts as
 * installed only when its package (com.tencent.mobileqq) is in the PackageManager. When it is, login
 * and share start QQ's agent activity for result as the SDK does (11101 login, 10103 share to QQ,
 * 10104 share to Qzone) and QQ answers through the activity result; when it is not, the listener (if
 * any) gets onError. Nobody is ever signed in by this class itself. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        startAgent(activity, "action_login", params, listener, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startAgent(activity, "action_share_qq", params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startAgent(activity, "action_share_qzone", params, listener, REQUEST_QZONE_SHARE);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    private void startAgent(Activity activity, String action, Bundle params, IUiListener listener, int requestCode) {
        if (!isQQInstalled(activity)) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed", QQ_PACKAGE + " not found"));
            }
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, AGENT_ACTIVITY);
        intent.putExtra("key_action", action);
        intent.putExtra("key_request_code", requestCode);
        intent.putExtra("client_id", appId);
        intent.putExtra("key_params", params);
        // The listener is not kept, so nothing here turns QQ's activity result into a listener
        // callback.
        activity.startActivityForResult(intent, requestCode);
    }
}
