package com.obsalin.login;

import android.os.Bundle;

import com.obsalin.core.JsAdapterHelper;

public class LoginHelper{

	JsAdapterHelper jsAdapter;

	public LoginHelper(JsAdapterHelper jsAdapter) {
		this.jsAdapter=jsAdapter;
	}

	/**
	 * Maps the "action" key to a provider; an unknown action yields a base LoginHelper whose
	 * methods do nothing.
	 */
	public static LoginHelper factory(JsAdapterHelper jsAdapter){
		// A missing "action" key yields null here and the string switch then throws a
		// NullPointerException.
		String action=jsAdapter.jsondict.getString("action");
		int opentype=-1;
		switch (action) {
			case "appqq":
				opentype=0;
				break;
			case "appweixin":
				opentype=1;
				break;
			case "appweibo":
				opentype=2;
				break;
			case "appalipay":
				opentype=3;
				break;
		}
		switch (opentype) {
			case 0:
				return new QQLogin(jsAdapter);
			case 1:
				return new WeiXinLogin(jsAdapter);
			case 2:
				return new WeiBoLogin(jsAdapter);
			case 3:
				return new AliPayLogin(jsAdapter);
			default:
				return new LoginHelper(jsAdapter);
		}
	}
	public void login(){};
	public void getUserInfo(Bundle jsondict){};
}
