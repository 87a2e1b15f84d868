/*
 * Shares a web page link to a WeChat chat, to favorites or to the timeline. After the app id
 * registers successfully, a worker thread fetches imgurl and passes it through GraphicHelper.Scale
 * to make the thumbnail. It then builds a page request with a random MD5 transaction tag, picks
 * the scene from the action and sends it. Completion is reported to the JS side through
 * RssAppShareCallBack. If registerApp returns false, nothing is sent and no callback is made.
 */
package com.obsalin.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.obsalin.core.AppConfig;
import com.obsalin.core.EncryptHelper;
import com.obsalin.core.GraphicHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.net.HttpConnctionHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinShare extends ShareHelper {

    public WeiXinShare(JsAdapterHelper jsadapter) {
        super(jsadapter);
    }

    @Override
    public void Share() {
        // weixin分享，
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(jsAdapter.activity, AppConfig.weixin_appid);
        if(iwxapi.registerApp(AppConfig.weixin_appid)) {


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // new Handler() below needs a Looper on this thread.
                            Looper.prepare();//为子线程准备Looper
                            WXWebpageObject webPage = new WXWebpageObject();
                            webPage.webpageUrl = jsondict.getString("url");
                            WXMediaMessage msg = new WXMediaMessage(webPage);
                            msg.title = jsondict.getString("title");
                            msg.description = jsondict.getString("desc");

                            // The thumbnail is downloaded on this worker thread.
                            Bitmap thumb = new HttpConnctionHelper(jsondict.getString("imgurl"), new Handler()).getimage();
                            msg.setThumbImage(GraphicHelper.Scale(thumb, 300));
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction tag is the MD5 of a random number, so each request
                            // gets a distinct identifier.
                            req.transaction = EncryptHelper.Md5(String.valueOf(Math.random()));
                            req.message = msg;

                            switch (jsondict.getString("action")){
                                case "appwxsession":
                                    req.scene = SendMessageToWX.Req.WXSceneSession;  // 朋友列表
                                    break;
                                case "appwxfavorite":
                                    req.scene = SendMessageToWX.Req.WXSceneFavorite;  // 收藏
                                    break;
                                // Any action other than the two above goes to the timeline.
                                default:
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;  //  朋友圈
                                    break;
                            }
                            iwxapi.sendReq(req);

                            //通知分享完成
                            jsAdapter.RssAppShareCallBack(new RssBundle().onComplete().getBundle());
                        }
                    }).start();

        }
    }
}
