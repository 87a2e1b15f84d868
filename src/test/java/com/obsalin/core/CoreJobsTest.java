/*
 * Drives the page-facing jobs end to end under Robolectric. Each test starts a BridgeHost, feeds
 * it JSON calls and reads back the results. In those calls an "adapter" key names a job, and a
 * "host" key stands for an activity-side event such as pause, load or back. The tests check what
 * the page was sent (through answer), plus toasts, started intents and activity state. Several
 * tests hand one host's last started intent to a second host or to Robolectric.buildActivity. That
 * way the screens a job opens are checked with the exact extras the job wrote.
 */
package com.obsalin.core;

import static com.obsalin.core.BridgeHost.answer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.TextView;

import com.obsalin.R;
import com.obsalin.pdf.PdfReader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start and the jobs that open screens: each goes through jsadapter.factory as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @Test
    public void readyVersionUnknownAdapterAndCustomEvent() throws Exception {
        // An empty intent starts the main activity with no extras.
        BridgeHost host = BridgeHost.start(new Intent());
        // Ready does two things: it answers onReady, and it copies the call's apihost into the
        // static AppConfig.apihost, which is checked a few lines down.
        host.run("{\"adapter\":\"Ready\",\"apihost\":\"http://127.0.0.1/\"}");
        JSONObject ready = answer("JsAdapter", "onReady");
        assertEquals(Build.VERSION.SDK_INT, ready.getInt("sdkver"));
        assertEquals("com.obsalin", ready.getString("pagename"));
        assertFalse(ready.getBoolean("inscreen"));
        assertFalse(ready.getString("deviceid").isEmpty());
        assertFalse(ready.has("prikey")); // the signing key stays in the app (Md5Sign signs)
        assertEquals("http://127.0.0.1/", AppConfig.apihost);
        host.run("{\"adapter\":\"GetVersion\"}");
        assertEquals("1.0", answer("JsAdapter", "onGetVersion").getString("version"));
        // An unknown job name does not throw. The failure reaches the user only as a toast that
        // starts with the job's name.
        host.run("{\"adapter\":\"NoSuchJob\"}");
        assertEquals("NoSuchJob方法不存在", ShadowToast.getTextOfLatestToast());
        host.run("{\"adapter\":\"getClass\"}"); // Object's methods are no jobs
        assertEquals("getClass方法不存在", ShadowToast.getTextOfLatestToast());
        // customevent renames the answer: GetVersion's reply arrives under onMine, carrying code
        // 1, instead of under onGetVersion.
        host.run("{\"adapter\":\"GetVersion\",\"customevent\":\"onMine\"}");
        assertEquals(1, answer("JsAdapter", "onMine").getInt("code"));
    }

    /**
     * Lifecycle events reach the page, but resume is held back until Ready has run.
     */
    @Test
    public void lifecycleReachesPageAndResumeOnlyAfterReady() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"host\":\"pause\"}");
        host.run("{\"host\":\"resume\"}");
        // Before Ready, pause still reaches the page and resume does not.
        assertNotNull(answer("JsAdapter", "onPause"));
        assertNull(answer("JsAdapter", "onResume"));
        host.run("{\"adapter\":\"Ready\"}");
        // an earlier call's customevent must not rename the lifecycle events
        host.run("{\"adapter\":\"GetVersion\",\"customevent\":\"onMine\"}");
        // Answers are read back from the log, so clearing it leaves only what is logged after
        // Ready for the checks below.
        ShadowLog.clear();
        host.run("{\"host\":\"pause\"}");
        host.run("{\"host\":\"resume\"}");
        assertNotNull(answer("JsAdapter", "onPause"));
        assertNotNull(answer("JsAdapter", "onResume"));
        assertNull(answer("JsAdapter", "onMine"));
    }

    /**
     * Back takes one of three routes depending on the page shown and the WebView's history.
     */
    @Test
    public void backKeyRollsBackGoesBackOrLeaves() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"host\":\"load\",\"url\":\"http://127.0.0.1/a\"}");
        host.run("{\"host\":\"load\",\"url\":\"file:///android_asset/b.html\"}");
        // Ready is given a customevent here, yet the back answer below still arrives as
        // onRollBack.
        host.run("{\"adapter\":\"Ready\",\"customevent\":\"onMine\"}");
        // On a local asset page after Ready, back is handed to the page as onRollBack and the
        // WebView itself does not go back.
        host.run("{\"host\":\"back\"}");
        assertNotNull(answer("JsAdapter", "onRollBack"));
        assertEquals(0, shadowOf(host.activity.webView).getGoBackInvocations());
        host.run("{\"host\":\"load\",\"url\":\"http://127.0.0.1/c\"}");
        // On a remote page with history, back moves the WebView back once and the activity stays
        // open.
        host.run("{\"host\":\"back\"}");
        assertEquals(1, shadowOf(host.activity.webView).getGoBackInvocations());
        assertFalse(host.activity.isFinishing());
        host.run("{\"host\":\"load\",\"url\":\"http://127.0.0.1/d\"}");
        // With no history left, back has nowhere to go and finishes the activity.
        shadowOf(host.activity.webView).setCanGoBack(false);
        host.run("{\"host\":\"back\"}");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void closeReturns21AndTheOpenerGetsOnClose() throws Exception {
        BridgeHost opener = BridgeHost.start(new Intent());
        // action names the activity class to open and requestcode becomes the request code, here
        // 31.
        opener.run("{\"adapter\":\"OpenAction\",\"action\":\"com.obsalin.core.ObsaLinActivity\",\"requestcode\":31}");
        assertEquals(31, opener.lastStarted.requestCode);
        // The opener's started intent launches the second host, so the opened screen sees exactly
        // what OpenAction put in it.
        BridgeHost opened = BridgeHost.start(opener.lastStarted.intent);
        // Close finishes the screen with result code 21 and carries the page's id in the result
        // intent.
        opened.run("{\"adapter\":\"Close\",\"id\":\"7\"}");
        assertTrue(opened.activity.isFinishing());
        assertEquals(21, shadowOf(opened.activity).getResultCode());
        // The opened screen's result intent is handed back to the opener by hand under code 21.
        // The opener turns it into onClose carrying id 7.
        shadowOf(opener.activity).receiveResult(opener.lastStarted.intent, 21, shadowOf(opened.activity).getResultIntent());
        opener.settle(300);
        assertEquals("7", answer("JsAdapter", "onClose").getString("id"));
        // the opener's page is answered by its own adapter again, with its own keys
        opener.run("{\"adapter\":\"Md5Sign\",\"b\":\"2\",\"a\":\"1\"}");
        assertEquals("32E18CE43F2D0C8836B587862F2349DD", answer("JsAdapter", "onMd5Sign").getString("sign"));
    }

    @Test
    public void innerWebShowsTitleColoursPageAndCloses() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        // The url, the title text and both colours travel in the intent, and resultcode is used as
        // the request code, 30.
        host.run("{\"adapter\":\"InnerWeb\",\"url\":\"http://127.0.0.1/p\",\"titletext\":\"Help\",\"bgcolor\":\"#112233\",\"textcolor\":\"#445566\",\"resultcode\":30}");
        assertEquals(30, host.lastStarted.requestCode);
        InnerWebActivity inner = Robolectric.buildActivity(InnerWebActivity.class, host.lastStarted.intent).setup().pause().resume().get();
        assertTrue(shadowOf(inner.webView).wasOnResumeCalled()); // paused, not stopped, then back
        TextView title = inner.findViewById(R.id.innerwebviewtitle);
        assertEquals("Help", title.getText().toString());
        assertEquals(Color.parseColor("#445566"), title.getCurrentTextColor());
        // bgcolor paints the title bar and textcolor the title text, each parsed as a colour
        // string.
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) inner.findViewById(R.id.innerwebviewtitlebar).getBackground()).getColor());
        assertEquals("http://127.0.0.1/p", shadowOf(inner.webView).getLastLoadedUrl());
        inner.findViewById(R.id.innerwebviewclosebtn).performClick();
        assertTrue(inner.isFinishing());
        // With no url, the inner screen finishes as soon as it is set up and toasts that url must
        // not be empty.
        host.run("{\"adapter\":\"InnerWeb\"}");
        assertTrue(Robolectric.buildActivity(InnerWebActivity.class, host.lastStarted.intent).setup().get().isFinishing());
        assertEquals("url参数值不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlBrowserOpenActionAndReboot() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        // OpenUrl passes the url to ACTION_VIEW as is, and code becomes the request code, 24.
        host.run("{\"adapter\":\"OpenUrl\",\"url\":\"tel:10086\",\"code\":24}");
        assertEquals(Intent.ACTION_VIEW, host.lastStarted.intent.getAction());
        assertEquals("tel:10086", host.lastStarted.intent.getDataString());
        assertEquals(24, host.lastStarted.requestCode);
        host.run("{\"adapter\":\"Browser\",\"url\":\"http://127.0.0.1/b\"}");
        assertEquals("http://127.0.0.1/b", host.lastStarted.intent.getDataString());
        // Without an action, OpenAction opens nothing and toasts a request for the full class
        // path.
        host.run("{\"adapter\":\"OpenAction\"}");
        assertEquals("请输入完整的类路劲", ShadowToast.getTextOfLatestToast());
        // action is a class name, and json is passed on unchanged as the intent's "json" extra.
        host.run("{\"adapter\":\"OpenAction\",\"action\":\"com.obsalin.pdf.PdfReader\",\"json\":\"{}\"}");
        assertEquals(PdfReader.class.getName(), host.lastStarted.intent.getComponent().getClassName());
        assertEquals("{}", host.lastStarted.intent.getStringExtra("json"));
        assertEquals(0, host.lastStarted.requestCode); // not 27: that result starts LocationListener
        host.run("{\"adapter\":\"AppReboot\"}");
        assertEquals(ObsaLinActivity.class.getName(), host.lastStarted.intent.getComponent().getClassName());
        // AppReboot restarts the main activity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((host.lastStarted.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The first PdfReader call only downloads: it answers RssDownFile onComplete and starts
     * nothing. The second call finds the file and opens PdfReader with request code 85 and the
     * local path in the json extra.
     */
    @Test
    public void pdfReaderDownloadsFirstThenOpensTheScreen() throws Exception {
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes("UTF-8");
        // Port 0 lets the system choose a free port, which is read back to build the call's url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        try {
            BridgeHost host = BridgeHost.start(new Intent());
            String call = "{\"adapter\":\"PdfReader\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf\"}";
            host.run(call);
            // The download runs off the calling thread, so the host is given time before its
            // answer is read.
            host.settle(1000);
            assertNotNull(answer("RssDownFile", "onComplete"));
            assertNull(host.lastStarted);
            host.run(call);
            assertEquals(85, host.lastStarted.requestCode);
            String path = new JSONObject(host.lastStarted.intent.getStringExtra("json")).getString("path");
            assertArrayEquals(pdf, Files.readAllBytes(new File(path).toPath()));
            assertFalse(Robolectric.buildActivity(PdfReader.class, host.lastStarted.intent).setup().get().isFinishing());
            new File(path).delete();
            // PdfReader checks the path when it starts: once the file is gone, it finishes and
            // toasts that the file does not exist.
            assertTrue(Robolectric.buildActivity(PdfReader.class, host.lastStarted.intent).setup().get().isFinishing());
            assertEquals("文件不存在，打开失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void webShotAndPrint() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        // WebShot writes a picture of the window to AppConfig.webshotpath, as wide as the decor
        // view.
        host.run("{\"adapter\":\"WebShot\",\"quality\":80}");
        File shot = new File(AppConfig.webshotpath);
        assertEquals(host.activity.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(shot.getPath()).getWidth());
        shot.delete();
        // Robolectric has no print spooler: PrintManager logs that printing is unavailable when a job reaches it
        host.run("{\"adapter\":\"Print\",\"type\":\"webshot\"}");
        // The shot was deleted above, so its presence here shows Print with type webshot takes a
        // fresh shot before printing.
        assertTrue(shot.exists());
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size());
        host.run("{\"adapter\":\"Print\",\"workname\":\"page\"}"); // no type: the page
        assertEquals(2, ShadowLog.getLogsForTag("PrintManager").size());
    }
}
