/*
 * Picks the login implementation from the "action" option; unknown actions get this base class,
 * whose login and getUserInfo do nothing.
 */
package com.obsalin.login;

import android.os.Bundle;

import com.obsalin.core.JsAdapterHelper;

public class LoginHelper{

	JsAdapterHelper jsAdapter;

	public LoginHelper(JsAdapterHelper jsAdapter) {
		this.jsAdapter=jsAdapter;
	}

	public static LoginHelper factory(JsAdapterHelper jsAdapter){
		// A missing "action" yields null, and switching on null throws NullPointerException.
		String action=jsAdapter.jsondict.getString("action");
		switch (action) {
			case "appqq":
				return new QQLogin(jsAdapter);
			case "appweixin":
				return new WeiXinLogin(jsAdapter);
			case "appweibo":
				return new WeiBoLogin(jsAdapter);
			case "appalipay":
				return new AliPayLogin(jsAdapter);
			default:
				return new LoginHelper(jsAdapter);
		}
	}
	public void login(){};
	public void getUserInfo(Bundle jsondict){};
}
