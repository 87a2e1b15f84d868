/* Stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken): the app id, access token and
 * open id of a QQ sign-in, as set by the app through Tencent.setAccessToken / setOpenId. */
package com.tencent.connect.auth;

/**
 * No getters here, unlike the SDK, so nothing reads these fields.
 */
public class QQToken {

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
