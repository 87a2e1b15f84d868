/* Stand-in for the Tencent QQ SDK (com.tencent.connect.UserInfo): asks QQ's open-API server for the
 * signed-in user's profile. That server can't be reached from here, so getUserInfo answers the
 * listener with onError and never makes up a user. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    /**
     * Both arguments are dropped here, unlike the SDK.
     */
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ's user-info service can't be reached",
                "no connection to QQ's open-API server (get_user_info)"));
    }
}
