/*
 * Drives the media adapters RecordAudio, MusicPlay, BackService, VideoPlayer, RecordVideo and
 * WebUpload through BridgeHost, and checks the results on Robolectric's media, camera, dialog and
 * toast shadows. setUp makes every opened medium last 2000 ms, collects each MediaPlayer in
 * players as it is created, and starts a LoopbackServer for the uploads. run() turns ' into " and
 * URL into that server's url before passing each line on. Recording answers are read on RssRecord
 * and upload answers on RssUpFile.
 */
package com.obsalin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.core.BridgeHost;
import com.obsalin.service.MusicPlayerBackGroundService;
import com.obsalin.webview.RssChromeClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    BridgeHost host;
    LoopbackServer server;
    /**
     * Filled in creation order by the create listener, so players.get(0) is the first player made
     * in the test.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // Robolectric's player: every medium it opens lasts 2 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host = BridgeHost.start(new Intent());
    }

    @After
    public void tearDown() {
        // Each setUp starts a server on a new port, so each test stops its own.
        server.stop();
    }

    /** Hands each line (JSON written with ' for ") to the start, as the page or the user would. */
    void run(String... lines) throws Exception {
        // Every ' becomes ", so a line cannot hold a literal apostrophe, and any occurrence of URL
        // is replaced.
        for (String line : lines) host.run(line.replace('\'', '"').replace("URL", server.url));
    }

    @Test
    public void recordAudio() throws Exception {
        run("{'adapter':'RecordAudio','action':'start','time':3}");
        String path = BridgeHost.answer("RssRecord", "onStart").getString("path");
        host.settle(1500); // the time runs out
        // time 3 answers progress 2 and then 1 while the 1500 ms run.
        assertEquals("[2, 1]", progress().toString());
        JSONObject stop = BridgeHost.answer("RssRecord", "onStop");
        assertEquals(path, stop.getString("path"));
        // duration 2 follows from the 2000 ms that the media info provider gives every medium.
        assertEquals("2", stop.getString("duration"));
        // from Robolectric's microphone: MPEG-2 layer III frames, 32 kbit/s mono 22050 Hz, 104 bytes (+1 padding)
        byte[] mp3 = Files.readAllBytes(new File(path).toPath());
        int frames = 0, at = 0;
        // Walks the file frame by frame. Each frame starts with FF F3, and the 0xFC mask keeps the
        // bitrate and sample-rate bits of the third byte, which must be 0x40. The padding bit, bit
        // 1 of that byte, adds one byte; for example, a third byte of 0x42 makes a 105-byte frame.
        for (; at + 2 < mp3.length && (mp3[at] & 0xFF) == 0xFF && (mp3[at + 1] & 0xFF) == 0xF3 && (mp3[at + 2] & 0xFC) == 0x40; frames++)
            at += 104 + ((mp3[at + 2] >> 1) & 1);
        // The frames must cover the file exactly, with no partial frame or trailing bytes.
        assertEquals(mp3.length, at);
        assertTrue(frames > 10);

        // ms 1500 gives the upload time to finish before its answer is read.
        run("{'adapter':'RecordAudio','action':'upload','url':'URL','ms':1500}");
        assertEquals("100", BridgeHost.answer("RssUpFile", "onComplete").getString("rsscode"));
        // The request body holds the file's bytes unchanged.
        assertTrue(server.bodies.get(0).contains(new String(mp3, StandardCharsets.ISO_8859_1)));
        assertEquals(State.END, shadowOf(players.get(0)).getState()); // the player that read its length
        run("{'adapter':'RecordAudio','action':'pause'}");
        // pause on the recorder is answered with onError.
        assertNotNull(BridgeHost.answer("RssRecord", "onError"));
        // a later recording counts down from its own time
        run("{'adapter':'RecordAudio','action':'start','time':6}", "{'adapter':'RecordAudio','action':'stop'}");
        // time 6 answers 5 before the stop, which is appended after the first recording's 2 and 1.
        assertEquals("[2, 1, 5]", progress().toString());
        // and one from a second page
        run("{'adapter':'OpenAction','action':'com.obsalin.core.ObsaLinActivity'}", "{'host':'open'}",
                "{'adapter':'RecordAudio','action':'start','time':4}", "{'adapter':'RecordAudio','action':'stop'}");
        assertEquals("[2, 1, 5, 3]", progress().toString());
    }

    /**
     * Keeps only the onProgress answers, in order, across every recording in the test.
     */
    List<Integer> progress() throws Exception {
        List<Integer> list = new ArrayList<>();
        for (JSONObject json : BridgeHost.answers("RssRecord"))
            if (json.getString("adapter").equals("onProgress")) list.add(json.getInt("progress"));
        return list;
    }

    @Test
    public void musicPlay() throws Exception {
        run("{'adapter':'MusicPlay','url':'http://127.0.0.1/song.mp3','loop':true}");
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource("http://127.0.0.1/song.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        // pause toggles: the first pauses the player, and the second starts it again.
        run("{'adapter':'MusicPlay','action':'pause'}");
        assertEquals(State.PAUSED, shadowOf(player).getState());
        run("{'adapter':'MusicPlay','action':'pause'}");
        assertEquals(State.STARTED, shadowOf(player).getState());
        run("{'adapter':'MusicPlay','action':'stop'}");
        assertEquals(State.STOPPED, shadowOf(player).getState());
        run("{'adapter':'MusicPlay','action':'loop','loop':true}");
        assertTrue(player.isLooping());
        // A new url replaces the same player's source and starts it again.
        run("{'adapter':'MusicPlay','url':'file:///sdcard/a.mp3'}");
        assertEquals(DataSource.toDataSource("file:///sdcard/a.mp3"), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        run("{'adapter':'MusicPlay','url':'https://127.0.0.1/b.mp3'}");
        assertEquals(DataSource.toDataSource("https://127.0.0.1/b.mp3"), shadowOf(player).getDataSource());
        // a player prepared again, and one that reads a size
        MediaPlayerExtend extend = new MediaPlayerExtend();
        extend.setOnPreparedListener(mp -> {});
        // Two rounds of reset, setDataSource and prepare on one MediaPlayerExtend show that it can
        // be prepared again after a reset.
        for (int i = 0; i < 2; i++) {
            extend.reset();
            extend.setDataSource(server.url);
            extend.prepare();
            host.settle(0); // it is prepared
        }
        extend.release();
        // The newest player being in END shows that getReSize released the player it used.
        MediaPlayerExtend.getReSize(server.url, 100);
        assertEquals(State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void backService() throws Exception {
        run("{'adapter':'BackService'}", "{'adapter':'BackService','action':'stop'}");
        // The service intent carries notify=true, so that extra must appear in both the start and
        // the stop line.
        String service = MusicPlayerBackGroundService.class.getName() + " extras=Bundle[{notify=true}]";
        assertTrue(host.printed.contains("SERVICE STARTED: " + service));
        assertTrue(host.printed.contains("SERVICE STOPPED: " + service));
        // what the system does with it
        ServiceController<MusicPlayerBackGroundService> controller = Robolectric.buildService(MusicPlayerBackGroundService.class,
                new Intent().putExtra("notify", true)).create().startCommand(0, 1);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying() && player.isLooping());
        // The service went to the foreground with a notification titled ObsaLin.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("ObsaLin", notification.extras.getString(Notification.EXTRA_TITLE));
        // tapping it opens the app
        assertNotNull(host.activity.getPackageManager().resolveActivity(shadowOf(notification.contentIntent).getSavedIntent(), 0));
        // Destroying the service ends its player and lets go of its wake lock.
        controller.destroy();
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void videoPlayer() throws Exception {
        run("{'adapter':'VideoPlayer','url':'http://127.0.0.1/v.mp4'}", "{'host':'open'}");
        VideoView video = host.screen.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(video).getVideoURIString());
        // A dialog shows while the video loads, and the prepared event hides it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        run("{'host':'video','event':'prepared'}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        run("{'host':'video','event':'error'}");
        assertEquals("加载视频失败，请检查视频资源是否存在。", ShadowToast.getTextOfLatestToast());
        // After the error toast, the screen finishes with result 0.
        assertTrue(host.printed.contains("FINISHED: " + VideoPlayActivity.class.getName() + " resultCode=0"));
    }

    @Test
    public void recordVideo() throws Exception {
        // Two cameras are registered so CameraSwitchBtn can move from camera 0 to camera 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        run("{'adapter':'RecordVideo','time':3,'url':'URL'}", "{'host':'open'}", "{'host':'click','id':'CameraSwitchBtn'}");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        run("{'host':'click','id':'recordVideoBtn','ms':1500}"); // counts down each second
        Camera camera = shadowOf(((RecordVideoActivity) host.screen).recorder).getCamera();
        assertEquals("auto", camera.getParameters().getFocusMode()); // the one this camera has
        // A volume-down key leaves the camera held, so recording goes on.
        host.screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(shadowOf(camera).isReleased());
        // After 1500 ms of the 3 s limit, the text shows 2 seconds left.
        assertEquals("2", ((TextView) host.screen.findViewById(R.id.vedioRecordProgressText)).getText().toString());
        host.settle(3000); // the limit is reached
        // Once the limit is reached, the play button is shown.
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.vedioRecordPlayBtn).getVisibility());
        recorded("uploadrecord.mp4");
        run("{'host':'click','id':'vedioRecordPlayBtn'}");
        assertTrue(players.get(0).isPlaying());
        run("{'host':'click','id':'vedioUploadBtn','ms':1500}");
        assertEquals("100", BridgeHost.answer("RssUpFile", "onComplete").getString("rsscode"));
        // The upload body carries the bytes that recorded() wrote.
        assertTrue(server.bodies.get(0).contains("recorded"));
    }

    /** What the camera recorded (Robolectric's MediaRecorder writes no file). */
    String recorded(String name) throws Exception {
        // Writes the given name under AppConfig.cachepath and returns the path as Files.write
        // gives it, which the tests compare with answers.
        return Files.write(new File(AppConfig.cachepath + name).toPath(), "recorded".getBytes()).toString();
    }

    @Test
    public void recordVideoHandsThePathBack() throws Exception {
        String record = "{'host':'click','id':'recordVideoBtn'}", upload = "{'host':'click','id':'vedioUploadBtn'}";
        run("{'adapter':'RecordVideo','close':true}", "{'host':'open'}", record, record, upload);
        // Before recorded() has written a file, upload is refused with a toast.
        assertEquals("没有可上传的文件", ShadowToast.getTextOfLatestToast());
        // The record button is still enabled after the refused upload.
        assertTrue(host.screen.findViewById(R.id.recordVideoBtn).isEnabled());
        run(record);
        RecordVideoActivity screen = (RecordVideoActivity) host.screen;
        Camera camera = shadowOf(screen.recorder).getCamera();
        screen.surfaceDestroyed(null); // the user leaves with the home key
        // Leaving releases the camera and clears recorder.
        assertTrue(shadowOf(camera).isReleased() && screen.recorder == null);
        run("{'adapter':'RecordVideo','close':true}", "{'host':'open'}", record, record);
        String path = recorded("uploadrecord.mp4");
        run(upload);
        // With close set, upload answers the recorded path on RssRecord as onUpload, and the
        // screen finishes with result 0.
        assertEquals(path, BridgeHost.answer("RssRecord", "onUpload").getString("path"));
        assertTrue(host.printed.contains("FINISHED: " + RecordVideoActivity.class.getName() + " resultCode=0"));
        // the page's file chooser set to "shooting" gets the recording
        List<Uri[]> chosen = new ArrayList<>();
        // With WebUpload set to shooting, the page's file chooser hands its callback over, and
        // chosen collects each Uri array passed back.
        run("{'adapter':'WebUpload','action':'shooting'}");
        RssChromeClient.adapterChrome.onShowFileChooser(host.activity.webView, chosen::add, null);
        host.settle(0);
        run("{'host':'open'}", record, record);
        // For the chooser the recording is named webuploadrecord.mp4, and its file Uri is what the
        // callback receives.
        path = recorded("webuploadrecord.mp4");
        run(upload);
        assertEquals(Uri.fromFile(new File(path)), chosen.get(0)[0]);
    }
}
