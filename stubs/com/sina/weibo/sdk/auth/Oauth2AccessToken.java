/* Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): the token a Weibo sign-in
 * would hand to WbAuthListener.onSuccess. The stand-in never signs anyone in, so none is ever made;
 * the type exists only for the listener's signature. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
