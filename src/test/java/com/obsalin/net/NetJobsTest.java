/*
 * Tests the network adapters of the bridge end to end against a local Loopback HTTP server. Each
 * test hands a call line to a BridgeHost and waits with until for the answers the app sends back
 * to the page. It then checks those answers, the files written under AppConfig.cachepath, and what
 * the host printed. setUp fills the server's file map before any request, so paths such as
 * /big.bin come back with their bytes, and tearDown stops the server after every test.
 */
package com.obsalin.net;

import static com.obsalin.core.BridgeHost.answer;
import static com.obsalin.core.BridgeHost.answers;
import static com.obsalin.net.Loopback.call;
import static com.obsalin.net.Loopback.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.obsalin.core.AppConfig;
import com.obsalin.core.BridgeHost;
import com.obsalin.core.EncryptHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
    Loopback web;
    BridgeHost host;
    /**
     * 30000 random bytes served under several paths; this length is the filesize and final
     * downsize the download answers must report.
     */
    byte[] big = new byte[30000];

    @Before
    public void setUp() throws Exception {
        web = new Loopback();
        // Seeded with 1 so the content is the same each run; every download is compared byte for
        // byte against this array.
        new Random(1).nextBytes(big);
        web.files.put("/big.bin", big);
        web.files.put("/app.apk", big);
        web.files.put("/data.json", "{\"name\":\"cache\",\"n\":1}".getBytes());
        // Started after the file map is filled, so nothing the app fetches can find an empty
        // server.
        host = BridgeHost.start(new Intent());
    }

    @After
    public void tearDown() {
        // stop(0) returns at once; each test gets a new server on a fresh port, since Loopback
        // binds to port 0.
        web.server.stop(0);
    }

    @Test
    public void request() throws Exception {
        web.files.put("/hello.txt", "hello\nworld".getBytes());
        host.run(call("Request", "url", web.url("/hello.txt")));
        // answer stays null until the first onRequest arrives, so this waits for the GET to
        // finish.
        until(host, () -> answer("JsAdapter", "onRequest") != null);
        assertEquals("hello\nworld", answer("JsAdapter", "onRequest").getString("data"));
        // POST: the page's other keys go as url-encoded form fields
        host.run(call("Request", "url", web.url("/post"), "post", 1, "name", "tom", "city", "北京", "guests", 4));
        // Waiting on the count is needed here because answer(...) is already non-null from the
        // first request; two answers means the POST has been answered.
        until(host, () -> answers("JsAdapter").size() == 2);
        String body = answer("JsAdapter", "onRequest").getString("data");
        // /post echoes the request body, so data is the form the app sent; 北京 appears as its UTF-8
        // bytes percent-encoded, and the url key is not sent as a field.
        assertTrue(body, body.contains("name=tom") && body.contains("guests=4") && body.contains("city=%E5%8C%97%E4%BA%AC") && !body.contains("url="));
        assertTrue(web.last("/post").startsWith("POST"));
        web.files.put("/list.json", "[\"a\",{\"k\":\"v\"}]\n".getBytes()); // a JSON array answers as one
        host.run(call("Request", "url", web.url("/list.json")));
        until(host, () -> answers("JsAdapter").size() == 3);
        // The trailing newline does not stop the body from being parsed, so data is a JSONArray
        // rather than a string.
        assertEquals("v", answer("JsAdapter", "onRequest").getJSONArray("data").getJSONObject(1).getString("k"));
    }

    @Test
    public void webPing() throws Exception {
        web.files.put("/alive", "ok".getBytes());
        // Three pings: /alive returns "ok", /empty has no body because the server sends length -1
        // for an empty file, and port 1 refuses the connection.
        host.run(call("WebPing", "url", web.url("/alive")));
        host.run(call("WebPing", "url", web.url("/empty")));
        host.run(call("WebPing", "url", "http://127.0.0.1:1/refused"));
        until(host, () -> answers("JsAdapter").size() == 2);
        // The extra 300 ms gives a late third answer time to show up before the count is checked
        // again.
        host.settle(300);
        assertEquals(2, answers("JsAdapter").size()); // the live one is not answered
        assertEquals("onWebPing", answers("JsAdapter").get(0).getString("adapter"));
        // A thread whose stack still shows Looper.loop under JsAdapterHelper would mean a ping
        // left its looper running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) // each ping's thread ends
            assertFalse(Arrays.toString(stack), Arrays.toString(stack).matches(".*Looper.loop.*JsAdapterHelper.*"));
    }

    @Test
    public void downFile() throws Exception {
        host.run(call("DownFile", "url", web.url("/big.bin")));
        until(host, () -> answer("RssDownFile", "onComplete") != null);
        JSONObject start = answer("RssDownFile", "onStart");
        // The marker is the lower-case MD5 of the full url, and it names the cache file followed
        // by the url's extension.
        String marker = EncryptHelper.Md5(web.url("/big.bin")).toLowerCase();
        assertEquals(AppConfig.cachepath + marker + ".bin", start.getString("path"));
        assertEquals(30000, start.getInt("filesize"));
        // The latest onProgress carries the whole 30000 bytes.
        assertEquals(30000, answer("RssDownFile", "onProgress").getInt("downsize"));
        assertArrayEquals(big, Files.readAllBytes(Paths.get(start.getString("path"))));
        // a url that can't be reached: the toast and onError
        host.run(call("DownFile", "url", "http://127.0.0.1:1/none.bin"));
        // Four answers in all: the first download's answers plus the failing one's onError, which
        // comes together with a single toast.
        until(host, () -> ShadowToast.shownToastCount() == 1 && answers("RssDownFile").size() == 4);
        // The toast text is the url followed by a fixed message.
        assertEquals("http://127.0.0.1:1/none.bin请求出错，请检查请求地址是否正确！", ShadowToast.getTextOfLatestToast());
        assertEquals(EncryptHelper.Md5("http://127.0.0.1:1/none.bin").toLowerCase(), answer("RssDownFile", "onError").getString("marker"));
        // no Content-Length; a path without extension; a query after it
        web.files.put("/chunked.bin", big);
        web.files.put("/big", big);
        for (String p : new String[]{"/chunked.bin", "/big", "/big.bin?v=1.2"}) host.run(call("DownFile", "url", web.url(p)));
        // Thirteen is the four earlier answers plus three for each of the three downloads, the
        // same three answers the first download gave.
        until(host, () -> answers("RssDownFile").size() == 13);
        for (String p : new String[]{"/chunked.bin", "/big", "/big.bin?v=1.2"})
            assertArrayEquals(p, big, Files.readAllBytes(Paths.get(FileDownHelper.cachefile(web.url(p)))));
        String query = web.url("/big.bin?v=1.2");
        // The MD5 covers the query as well, so this file does not overwrite the plain /big.bin
        // one; the extension is still .bin, taken from the path before the query.
        assertEquals(AppConfig.cachepath + EncryptHelper.Md5(query).toLowerCase() + ".bin", FileDownHelper.cachefile(query));
    }

    @Test
    public void downloadApk() throws Exception {
        host.run(call("DownloadApk", "url", web.url("/app.apk")));
        until(host, () -> answer("RssDownFile", "onComplete") != null);
        // The downloaded file sits at the path reported in onStart.
        assertArrayEquals(big, Files.readAllBytes(Paths.get(answer("RssDownFile", "onStart").getString("path"))));
        assertTrue(answer("RssDownFile", "onStart").getString("path").endsWith(".apk"));
        assertTrue(host.printed.toString(), host.printed.isEmpty()); // nothing installed
    }

    @Test
    public void softUpdate() throws Exception {
        // SoftUpdate shows a progress dialog, then opens the finished apk for the user.
        host.run(call("SoftUpdate", "url", web.url("/app.apk")));
        // Waits for the STARTED line, which only appears after the download is complete.
        until(host, () -> host.printed.toString().contains("STARTED"));
        String apk = answer("RssDownFile", "onStart").getString("path");
        // The apk is handed on as a FileProvider content uri: the provider root followed by the
        // absolute file path, with the package-archive MIME type.
        assertEquals("[DIALOG: 正在下载中..., STARTED: android.intent.action.VIEW data=content://com.obsalin.fileprovider/root"
                + apk + " type=application/vnd.android.package-archive requestCode=-1]", host.printed.toString());
        assertArrayEquals(big, Files.readAllBytes(Paths.get(apk)));
    }

    @Test
    public void dataCache() throws Exception {
        host.run(call("DataCache", "url", web.url("/data.json")));
        host.run(call("DataCache", "url", web.url("/big.bin"), "filename", "named.bin"));
        // Both downloads run at once, so the wait is for two onComplete answers rather than for
        // the first one.
        until(host, () -> answers("RssDownFile").stream().filter(a -> a.optString("adapter").equals("onComplete")).count() == 2);
        // Without a filename the file is saved under the last segment of the url; with one, it is
        // saved under that name.
        assertEquals("{\"name\":\"cache\",\"n\":1}", new String(Files.readAllBytes(Paths.get(AppConfig.cachepath + "data.json"))));
        assertArrayEquals(big, Files.readAllBytes(Paths.get(AppConfig.cachepath + "named.bin")));
    }

    @Test
    public void isCache() throws Exception {
        host.run(call("isCache", "filename", "data.json"));
        host.run(call("DataCache", "url", web.url("/data.json")));
        until(host, () -> answer("RssDownFile", "onComplete") != null);
        host.run(call("isCache", "filename", "data.json"));
        // ch is a string. The first isCache answers at index 0 before the file exists; the
        // download's three answers fill indices 1 to 3, so the second isCache lands at index 4.
        assertEquals("false", answers("RssDownFile").get(0).getString("ch"));
        assertEquals("true", answers("RssDownFile").get(4).getString("ch"));
    }

    @Test
    public void readDataCache() throws Exception {
        // The file holds a JSON object with an escaped quote, followed by a newline.
        Files.write(Paths.get(AppConfig.cachepath + "notes.json"), "{\"a\":\"x\\\"y\"}\n".getBytes());
        host.run(call("ReadDataCache", "filename", "notes.json"));
        host.run(call("ReadDataCache", "filename", "notes.json", "type", "json"));
        // without "type" the content comes quoted as a string literal, with it as it is
        assertEquals("\"{\\\"a\\\":\\\"x\\\\\\\"y\\\"}\"", answers("JsAdapter").get(0).getString("data"));
        // Both answers are already there when run returns, so no wait is needed; in both answers
        // the file's trailing newline is gone.
        assertEquals("{\"a\":\"x\\\"y\"}", answers("JsAdapter").get(1).getString("data"));
    }

    @Test
    public void download() throws Exception {
        // Download only queues the url with the system DownloadManager, whose Robolectric shadow
        // records the request without fetching anything.
        host.run(call("Download", "url", web.url("/files/big.bin")));
        ShadowDownloadManager manager = shadowOf((DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(web.url("/files/big.bin"), request.getUri().toString());
        // The saved name and the title are both the last path segment of the url.
        assertTrue(request.getDestination().getPath().endsWith("/Download/big.bin"));
        assertEquals("big.bin", request.getTitle());
        assertEquals("[TOAST: 已增加到下载列表中]", host.printed.toString());
    }
}
