/*
 * Tests the UpFile and WebUpload adapters, which pick, photograph or record a file and post it as
 * multipart to the Loopback server's /upload. The server's JSON reply, with its rsscode and the
 * byte count it received, comes back to the page as RssUpFile answers. Each picker the app opens
 * shows up as a STARTED line in host.printed. Its outcome is fed back as a host "result" line
 * carrying a data uri, an output path, or a code with extras. setUp writes a text note and an
 * 800x600 JPEG into a picked directory, and Robolectric's media shadows play the device's
 * extractor, player and encoder in the video test.
 */
package com.obsalin.net;

import static com.obsalin.core.BridgeHost.answer;
import static com.obsalin.core.BridgeHost.answers;
import static com.obsalin.net.Loopback.call;
import static com.obsalin.net.Loopback.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.Surface;
import android.media.MediaCrypto;

import com.obsalin.core.AppConfig;
import com.obsalin.core.BridgeHost;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UpFileJobsTest {
    Loopback web;
    BridgeHost host;
    /**
     * dir holds the files the pickers return; url is the server's upload endpoint.
     */
    String dir, url;

    @Before
    public void setUp() throws Exception {
        web = new Loopback();
        url = web.url("/upload");
        host = BridgeHost.start(new Intent());
        // A picked folder beside the app's files dir, inside the app's data directory.
        dir = host.activity.getFilesDir().getParent() + "/picked/";
        new File(dir).mkdirs();
        Files.write(Paths.get(dir + "note.txt"), "a note".getBytes());
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        // An 800 px wide JPEG at quality 90, so a 100 px thumbnail shows that the image was
        // scaled.
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(dir + "pic.jpg"));
    }

    @After
    public void tearDown() {
        web.server.stop(0);
    }

    /** Runs the lines, then waits for the page's onComplete of the upload and returns what the server got. */
    String upload(String... lines) throws Exception {
        // Picker start lines come first, then the result lines that finish them.
        for (String line : lines) host.run(line);
        // Stops at the first onComplete or onError, so each test that calls this must begin with
        // no earlier RssUpFile outcome.
        until(host, () -> answer("RssUpFile", "onComplete") != null || answer("RssUpFile", "onError") != null);
        // The server logs each request as "METHOD path X-Token\nbody"; this returns null if no
        // upload arrived.
        return web.last("/upload");
    }

    @Test
    public void upload() throws Exception {
        // form is a JSON string whose keys become extra multipart fields, and header is a JSON
        // string whose keys become request headers; the X-Token value is the third word of the
        // logged line.
        String got = upload(call("UpFile", "action", "upload", "url", url, "path", dir + "note.txt", "form", "{\"uid\":\"7\"}", "header", "{\"X-Token\":\"abc\"}"));
        // The file part is named upfile and keeps the file's name; a field's value sits between
        // CRLF lines.
        assertTrue(got, got.startsWith("POST /upload abc") && got.contains("name=\"upfile\"; filename=\"note.txt\"") && got.contains("a note")
                && got.contains("name=\"uid\"") && got.contains("\r\n7\r\n"));
        assertTrue(answer("RssUpFile", "onStart").getInt("size") > 0);
        // The server reports the body length in bytes. The log decodes the body as ISO-8859-1, one
        // character per byte, so the text after the first newline has the same length.
        assertEquals(got.length() - got.indexOf('\n') - 1, answer("RssUpFile", "onComplete").getInt("got"));
    }

    @Test
    public void uploadErrors() throws Exception {
        host.run(call("UpFile", "action", "upload", "url", url, "path", ""));
        host.run(call("UpFile", "action", "upload", "url", url, "path", "/sdcard/noextension"));
        host.run(call("UpFile", "action", "upload", "path", dir + "note.txt"));
        // The field is volatile and read when the server replies, so the fourth call's reply
        // carries rsscode 7 as its error.
        web.rsscode = "7";
        host.run(call("UpFile", "action", "upload", "url", url, "path", dir + "note.txt"));
        // The four calls fail for an empty path, a path with no extension, a missing url, and the
        // server's rsscode; the errors are collected in answer order.
        until(host, () -> answers("RssUpFile").stream().filter(a -> a.optString("adapter").equals("onError")).count() == 4);
        StringBuilder errors = new StringBuilder();
        for (org.json.JSONObject a : answers("RssUpFile")) if (a.getString("adapter").equals("onError")) errors.append(a.getString("error")).append(';');
        assertEquals("338;140;文件上传服务器端接口数据地址没有设置！;7;", errors.toString());
    }

    @Test
    public void file() throws Exception {
        host.run(call("UpFile", "action", "file", "url", url));
        // file opens a GET_CONTENT picker for any type with request code 20; the result line then
        // starts the upload.
        assertEquals("STARTED: android.intent.action.GET_CONTENT type=*/* requestCode=20", host.printed.get(0));
        assertTrue(upload("{\"host\":\"result\",\"data\":\"file://" + dir + "note.txt\"}").contains("a note"));
    }

    @Test
    public void gallery() throws Exception {
        host.run(call("UpFile", "action", "gallery", "url", url, "width", 100));
        // gallery opens a PICK for images with request code 10.
        assertEquals("STARTED: android.intent.action.PICK type=image/* requestCode=10", host.printed.get(0));
        String got = upload("{\"host\":\"result\",\"data\":\"file://" + dir + "pic.jpg\"}");
        assertTrue(got, got.contains("filename=\"thumbnail.jpg\"")); // a 100 px wide thumbnail goes up
        // With width 100, the 800 px picture is scaled to a 100 px thumbnail in the cache, and
        // that file is the one uploaded.
        assertEquals(100, android.graphics.BitmapFactory.decodeFile(AppConfig.cachepath + "thumbnail.jpg").getWidth());
    }

    @Test
    public void galleryVideoIsCompressed() throws Exception {
        byte[] video = new byte[20000];
        new Random(2).nextBytes(video);
        Files.write(Paths.get(dir + "clip.mp4"), video);
        // Duration is in microseconds, so the source lasts one second.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        // the device's media stack: the picked video's one track (as copied in from the picker), its duration, and
        // an encoder whose output is half its input; records the bit rate asked of it
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(host.activity.getFilesDir() + "/clip.mp4"), format, video);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        int[] bitrate = new int[1];
        // A one-element array so the anonymous codec can write the bit rate back to the test.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {
                // Limiting the input to its first half means only half of each buffer is copied
                // out, so 20000 bytes become 10000.
                out.put((ByteBuffer) in.limit(in.position() + in.remaining() / 2));
            }
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                bitrate[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
            }
        }));
        host.run(call("UpFile", "action", "gallery", "url", url, "filetype", "video/*"));
        String got = upload("{\"host\":\"result\",\"data\":\"file://" + dir + "clip.mp4\"}");
        // The compressed copy is named compress_ plus the source name, inside the cache.
        String compressed = AppConfig.cachepath + "compress_clip.mp4";
        assertEquals("onStart", answers("RssCompress").get(0).getString("adapter"));
        assertEquals(compressed, answer("RssCompress", "onComplete").getString("path"));
        assertEquals(10000, new File(compressed).length());
        // 20000 bytes over one second is 160000 bits per second; half of that is 80000.
        assertEquals(20000 * 8 / 2, bitrate[0]); // half the source's bit rate
        assertTrue(got.contains("filename=\"compress_clip.mp4\""));
        // a picked mp4 with no video track: the page hears the error, nothing is uploaded
        Files.write(Paths.get(dir + "empty.mp4"), video);
        // empty.mp4 has no track registered with the extractor, so its compression fails.
        host.run(call("UpFile", "action", "gallery", "url", url));
        host.run("{\"host\":\"result\",\"data\":\"file://" + dir + "empty.mp4\"}");
        // upload() would return at once here because an onComplete from the clip already exists,
        // so the wait is on the compress error instead.
        until(host, () -> answer("RssCompress", "onError") != null);
        assertTrue(answer("RssCompress", "onError").getString("error").endsWith("/empty.mp4"));
        // Only the clip's upload ever started; the failed compression sends nothing.
        assertEquals(1, answers("RssUpFile").stream().filter(a -> a.optString("adapter").equals("onStart")).count());
    }

    @Test
    public void takePhoto() throws Exception {
        host.run(call("UpFile", "action", "takephoto", "url", url));
        // takephoto starts the camera with request code 11; its result comes back as an output
        // path rather than a data uri.
        assertTrue(host.printed.get(0), host.printed.get(0).matches("STARTED: android.media.action.IMAGE_CAPTURE .*requestCode=11"));
        assertTrue(upload("{\"host\":\"result\",\"output\":\"" + dir + "pic.jpg\"}").contains("filename=\"thumbnail.jpg\""));
    }

    @Test
    public void takePhotoCut() throws Exception {
        host.run(call("UpFile", "action", "takephoto", "cut", 200, "url", url));
        host.run("{\"host\":\"result\",\"output\":\"" + dir + "pic.jpg\"}");
        // Index 1 because index 0 is the camera start; after the photo, the crop tool opens with
        // outputX 200 and request code 13.
        assertTrue(host.printed.get(1), host.printed.get(1).matches("STARTED: com.android.camera.action.CROP .*outputX=200.*requestCode=13"));
        assertTrue(upload("{\"host\":\"result\",\"output\":\"" + dir + "pic.jpg\"}").contains("filename=\"thumbnail.jpg\""));
    }

    @Test
    public void shooting() throws Exception {
        host.run(call("UpFile", "action", "shooting", "url", url));
        // shooting passes the upload url to the recording screen as an extra and is not given a
        // request code.
        assertTrue(host.printed.get(0), host.printed.get(0).matches("STARTED: com.obsalin.media.RecordVideoActivity extras=.*url=" + url + ".*requestCode=-1"));
    }

    @Test
    public void webUploadFileChooser() throws Exception {
        // gallery (16), with a width: the page gets a thumbnail
        host.run(call("WebUpload", "width", 100));
        // choose opens the page's file chooser, which starts whatever picker the last WebUpload
        // asked for.
        host.run("{\"host\":\"choose\"}");
        host.run("{\"host\":\"result\",\"data\":\"file://" + dir + "pic.jpg\"}");
        // takephoto (22): the photo's content uri
        host.run(call("WebUpload", "action", "takephoto"));
        host.run("{\"host\":\"choose\"}");
        host.run("{\"host\":\"result\",\"output\":\"" + dir + "pic.jpg\"}");
        // shooting (26): the recorded file
        host.run(call("WebUpload", "action", "shooting"));
        host.run("{\"host\":\"choose\"}");
        // The result names its request code so it is routed to the shooting picker; the recorded
        // file's path comes in the extras.
        host.run("{\"host\":\"result\",\"code\":26,\"extras\":{\"path\":\"" + dir + "note.txt\"}}");
        // UpFile's webview action picks any file (16) for the pending chooser
        host.run("{\"host\":\"choose\"}");
        host.run(call("UpFile", "action", "webview"));
        host.run("{\"host\":\"result\",\"data\":\"file://" + dir + "note.txt\"}");
        String printed = String.join("\n", host.printed);
        // (?s) lets .* span lines. Gallery with width yields temp.jpg in the files path, takephoto
        // yields a content uri of a numbered jpg there, and the final note.txt goes to the pending
        // chooser.
        assertTrue(printed, printed.matches("(?s)STARTED: android.intent.action.PICK type=image/\\* requestCode=16\n"
                + "FILE CHOSEN: \\[file://" + AppConfig.filepath + "temp.jpg]\n"
                + "STARTED: android.media.action.IMAGE_CAPTURE extras=.*requestCode=22\n"
                + "FILE CHOSEN: \\[content://com.obsalin.fileprovider/root" + AppConfig.filepath + "\\d+.jpg]\n"
                + "STARTED: com.obsalin.media.RecordVideoActivity extras=.*webview=true.*requestCode=26\n"
                + "FILE CHOSEN: \\[file://" + dir + "note.txt]\n"
                + "STARTED: com.obsalin.media.RecordVideoActivity .*requestCode=26\n"
                + "STARTED: android.intent.action.GET_CONTENT type=\\*/\\* requestCode=16\n"
                + "FILE CHOSEN: \\[file://" + dir + "note.txt]"));
    }
}
