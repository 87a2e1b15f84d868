/* Stand-in for the Tencent QQ SDK (com.tencent.tauth.IUiListener): the callback the QQ sign-in and
 * share calls answer through. Only the methods the project overrides. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
