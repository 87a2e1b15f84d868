/* Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.ImageObject): the image part of a Weibo post
 * (its thumbnail). */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
