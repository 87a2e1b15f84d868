package com.obsalin.core;

/**
 * 视频压缩：在AppConfig.cachepath下生成较小的副本compresspath，经RssAppCompressCallBack通知页面
 */
public class CompressHelper {
    JsAdapterHelper jsAdapter;
    Runnable onComplete;
    public String compresspath;

    public CompressHelper(JsAdapterHelper jsAdapter) {
        this.jsAdapter = jsAdapter;
    }

    public CompressHelper setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public void compress(String path) throws Exception {
        throw new UnsupportedOperationException("TODO");
    }
}
