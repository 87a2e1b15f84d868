/*
 * compress names the output in compresspath, tells the page onStart on the calling thread, and
 * then runs transcode on a new thread. It reports onComplete with the output size, or onError. The
 * optional onComplete runnable then runs on the main looper. transcode makes one pass that carries
 * video from extractor through decoder and encoder to muxer, then a second pass that copies audio
 * samples into the same muxer. The target bitrate is read from jsAdapter.jsondict when transcode
 * runs, not when compress is called.
 */
package com.obsalin.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 视频压缩：在AppConfig.cachepath下生成较小的副本compresspath，经RssAppCompressCallBack通知页面
 * 视频轨道解码后按较低码率（jsondict中的bitrate，单位兆比特，与录像相同；默认原码率的一半）重新编码为H.264，音频轨道原样复制
 */
public class CompressHelper {
    JsAdapterHelper jsAdapter;
    /**
     * Runs only after a successful transcode, never after an error.
     */
    Runnable onComplete;
    public String compresspath;

    public CompressHelper(JsAdapterHelper jsAdapter) {
        this.jsAdapter = jsAdapter;
    }

    public CompressHelper setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public void compress(final String path) throws Exception {
        // Example: "/x/a.mp4" becomes cachepath + "compress_a.mp4". A later input with the same
        // file name overwrites it.
        compresspath = AppConfig.cachepath + "compress_" + new File(path).getName();
        jsAdapter.RssAppCompressCallBack(new RssBundle().onStart().keyvalue("path", path).getBundle());
        new Thread() {
            public void run() {
                try {
                    transcode(path);
                    jsAdapter.RssAppCompressCallBack(new RssBundle().onComplete().keyvalue("path", compresspath)
                            .keyvalue("size", new File(compresspath).length()).getBundle());
                    // Posted to the main looper, so the runnable may touch views.
                    if (onComplete != null) new Handler(Looper.getMainLooper()).post(onComplete);
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null message into "null".
                    jsAdapter.RssAppCompressCallBack(new RssBundle().onError(String.valueOf(e.getMessage())).getBundle());
                }
            }
        }.start();
    }

    void transcode(String path) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int video = -1, audio = -1;
        // Only the first video track and the first audio track are used; other tracks are dropped.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && video < 0) video = i;
            else if (mime.startsWith("audio/") && audio < 0) audio = i;
        }
        if (video < 0) throw new Exception("没有视频轨道：" + path);
        MediaFormat in = extractor.getTrackFormat(video);
        extractor.selectTrack(video);
        MediaCodec decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
        decoder.configure(in, null, null, 0);
        decoder.start();
        long duration = in.containsKey(MediaFormat.KEY_DURATION) ? in.getLong(MediaFormat.KEY_DURATION) : 0;
        // Without a bitrate in the format, it is estimated from file size and duration in
        // microseconds. Example: 10,000,000 bytes over 20,000,000 µs gives 10,000,000 × 8,000,000
        // / 20,000,000 = 4,000,000 bit/s. With no duration either, 2,000,000 is assumed.
        int bitrate = in.containsKey(MediaFormat.KEY_BIT_RATE) ? in.getInteger(MediaFormat.KEY_BIT_RATE)
                : duration > 0 ? (int) (new File(path).length() * 8000000L / duration) : 2000000;
        MediaFormat out = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, in.getInteger(MediaFormat.KEY_WIDTH), in.getInteger(MediaFormat.KEY_HEIGHT));
        // A page bitrate of 2 gives 2 × 1024 × 1024 = 2,097,152 bit/s; without it the estimate
        // above is halved.
        out.setInteger(MediaFormat.KEY_BIT_RATE, jsAdapter.jsondict.containsKey("bitrate") ? jsAdapter.jsondict.getInt("bitrate") * 1024 * 1024 : bitrate / 2);
        out.setInteger(MediaFormat.KEY_FRAME_RATE, in.containsKey(MediaFormat.KEY_FRAME_RATE) ? in.getInteger(MediaFormat.KEY_FRAME_RATE) : 25);
        // Requests a key frame every second.
        out.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        out.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(out, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        MediaMuxer muxer = new MediaMuxer(compresspath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int muxvideo = -1, muxaudio = -1, slot = -1;
        boolean extracted = false, decoded = false, encoded = false;
        // Each pass moves at most one buffer through each stage, with 10 ms waits. It ends only
        // when the encoder outputs END_OF_STREAM.
        while (!encoded) {
            if (!extracted) { //解复用的视频帧交给解码器
                int i = decoder.dequeueInputBuffer(10000);
                if (i >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(i), 0);
                    extracted = size < 0;
                    // readSampleData returns -1 at the end. An empty buffer flagged END_OF_STREAM
                    // is then queued, with its size clamped to 0.
                    decoder.queueInputBuffer(i, 0, Math.max(size, 0), extracted ? 0 : extractor.getSampleTime(), extracted ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
            }
            // slot keeps a dequeued encoder input buffer across passes until a decoded frame is
            // ready, so a held buffer is not dequeued again and is not lost.
            if (!decoded && (slot >= 0 || (slot = encoder.dequeueInputBuffer(10000)) >= 0)) { //解码后的画面交给编码器
                int o = decoder.dequeueOutputBuffer(info, 10000);
                if (o >= 0) {
                    encoder.getInputBuffer(slot).put(decoder.getOutputBuffer(o));
                    // The decoder's flags are passed on, so its END_OF_STREAM reaches the encoder
                    // and later ends the loop.
                    encoder.queueInputBuffer(slot, 0, info.size, info.presentationTimeUs, info.flags);
                    decoder.releaseOutputBuffer(o, false);
                    decoded = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    slot = -1;
                }
            }
            int o = encoder.dequeueOutputBuffer(info, 10000);
            if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only after the encoder reports its real output format. The
                // audio track is added at the same time because MediaMuxer accepts no tracks after
                // start().
                muxvideo = muxer.addTrack(encoder.getOutputFormat());
                if (audio >= 0) muxaudio = muxer.addTrack(extractor.getTrackFormat(audio));
                muxer.start();
            } else if (o >= 0) {
                // Codec config buffers are left out; the muxer already has them through the output
                // format added above.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                    muxer.writeSampleData(muxvideo, encoder.getOutputBuffer(o), info);
                encoder.releaseOutputBuffer(o, false);
                encoded = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
        // Audio is copied only when an audio track was added to the muxer, from the start of the
        // file and without re-encoding.
        if (muxaudio >= 0) { //音频原样复制
            extractor.unselectTrack(video);
            extractor.selectTrack(audio);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // One sample must fit in this 1 MiB buffer.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            while ((info.size = extractor.readSampleData(buffer.clear(), 0)) >= 0) {
                info.set(0, info.size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(muxaudio, buffer, info);
                extractor.advance();
            }
        }
        decoder.stop(); decoder.release();
        encoder.stop(); encoder.release();
        muxer.stop(); muxer.release();
        extractor.release();
    }
}
