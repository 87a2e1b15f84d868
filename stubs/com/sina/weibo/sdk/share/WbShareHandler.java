/* Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler): sharing a post through the
 * Weibo app. With the app (com.sina.weibo) installed, shareMessage starts Weibo's composer with the
 * post's text; without it nothing is started. The outcome comes back from Weibo to the activity (the
 * SDK hands it on to a WbShareCallback only through doResultIntent, which the project never calls). */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        // The app was registered with WbSdk.install; there is nothing more to set up here.
    }

    /**
     * The image part and onlyClient are ignored here; the SDK also shares the image.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        if (!WbSdk.isWbInstall(activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
        intent.setType("text/plain");
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, message.textObject.title);
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        activity.startActivity(intent);
    }
}
