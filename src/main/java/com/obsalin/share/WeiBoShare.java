/*
 * Shares a title, a description and a thumbnail downloaded from imgurl to the Weibo client. Share
 * shows a toast and returns if the client is not installed, then registers the app through
 * WbSdk.install and a WbShareHandler. After that, a worker thread downloads the image and sends
 * the message. The three WbShareCallback methods only log.
 */
package com.obsalin.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.net.HttpConnctionHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiBoShare extends ShareHelper implements WbShareCallback {

    /**
     * Kept as a field so the worker thread started in Share can reach the handler after Share
     * returns.
     */
    private WbShareHandler shareHandler;

    public WeiBoShare(JsAdapterHelper jsadapter) {
        super(jsadapter);
    }

    @Override
    public void Share() {
        // Nothing is registered or sent when the client is missing; the user only sees the toast.
        if (!WbSdk.isWbInstall(jsAdapter.activity)){
            Toast.makeText(jsAdapter.activity, "微博客户端没有安装，请安装后在使用此功能", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            /**
             * 第一步：分享到微博首先是注册微博
             */
            AuthInfo mAuthInfo = new AuthInfo(jsAdapter.activity, AppConfig.weibo_appkey, AppConfig.weibo_return_url, "all");
            WbSdk.install(jsAdapter.activity, mAuthInfo);
        }catch (Exception ex){
            // An install failure is only shown as a toast, and the handler is still created and
            // registered below.
            Toast.makeText(jsAdapter.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        /**
         * 第二步：初始分享处理
         */
        shareHandler = new WbShareHandler(jsAdapter.activity);
        shareHandler.registerApp();

        //网络请求需在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A Looper is needed because new Handler() below requires one on the calling
                // thread.
                Looper.prepare();
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                TextObject textObject = new TextObject();
                textObject.title=jsondict.getString("title");
                textObject.text =jsondict.getString("desc");
                weiboMessage.textObject=textObject;

                ImageObject imageObject = new ImageObject();
                // The image is fetched on this worker thread through HttpConnctionHelper and
                // becomes the message thumbnail.
                imageObject.setThumbImage(new HttpConnctionHelper(jsondict.getString("imgurl"),new Handler()).getimage());
                weiboMessage.imageObject=imageObject;
                /**
                 * 第三步：发起分享
                 */
                shareHandler.shareMessage(weiboMessage, true);
            }
        }).start();

    }

    @Override
    public void onWbShareSuccess() {
        Log.v("onWbShareSuccess","onWbShareSuccess");
    }

    @Override
    public void onWbShareCancel() {
        Log.v("onWbShareCancel","onWbShareCancel");
    }

    @Override
    public void onWbShareFail() {
        Log.v("onWbShareFail","onWbShareFail");
    }
}
