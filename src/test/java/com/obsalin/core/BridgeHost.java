package com.obsalin.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start under Robolectric: builds ObsaLinActivity, grants the manifest's permissions, then
 * hands each line of the calls file (or standard input) to jsadapter.factory as the page does, and
 * prints the page's callbacks (Log lines), toasts, dialogs and the activities and services started.
 * A line {"host":...} stands for what the user or another app does (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.PageWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // what the app draws and decodes is real
public class BridgeHost {
    public ActivityController<ObsaLinActivity> controller;
    public ObsaLinActivity activity;
    /**
     * lastStarted is the newest activity the main activity started. screenStarted is the one the
     * open screen came from, kept so its result can go back.
     */
    public ShadowActivity.IntentForResult lastStarted, screenStarted;
    public Activity screen;
    public final List<String> printed = new ArrayList<>();
    /**
     * Counts of what report() has already printed, so each toast, dialog and byte is printed once.
     */
    int toasts, dialogs, printedBytes;
    /** The bytes the app sent over Bluetooth (see bluetooth()). */
    public final ByteArrayOutputStream printer = new ByteArrayOutputStream();

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: hand the file name over as a property
        System.setProperty("bridge.input", args.length > 0 ? args[0] : "-");
        Result r = JUnitCore.runClasses(BridgeHost.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // The exit code is 0 only if launch() passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Sends Log lines, which carry the page's callbacks, to standard output.
        ShadowLog.stream = System.out;
        BridgeHost host = start(new Intent());
        String input = System.getProperty("bridge.input", "-");
        // "-" means read from standard input.
        BufferedReader reader = new BufferedReader(input.equals("-")
                ? new InputStreamReader(System.in, "UTF-8") : new FileReader(input));
        for (String line; (line = reader.readLine()) != null; ) host.run(line);
    }

    public static BridgeHost start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Granting every permission in the manifest means no permission prompt ever blocks a call.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // the microphone hears a 440 Hz tone and, like a phone's, delivers it in real time (44100 Hz, 16-bit mono)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples. With an odd size, the last byte is left
                // unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    // An amplitude of 8000 keeps the tone well inside the short range of ±32767.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                try {
                    // 44100 samples a second at 2 bytes each is 88200 bytes a second, or about 88
                    // a millisecond. For example, 3528 bytes take 40 ms.
                    Thread.sleep(size / 88); // ms, in wall time
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        BridgeHost host = new BridgeHost();
        // setup() takes the activity through create, start and resume.
        host.controller = Robolectric.buildActivity(ObsaLinActivity.class, intent.setClass(app, ObsaLinActivity.class)).setup();
        host.activity = host.controller.get();
        host.settle(200);
        return host;
    }

    /** One line of the calls file: a bridge call, or a {"host":...} action. */
    public void run(String line) throws Exception {
        line = line.trim();
        // Blank lines and lines starting with "#" are skipped.
        if (line.isEmpty() || line.startsWith("#")) return;
        JSONObject json = new JSONObject(line);
        // Each line settles for 300 ms unless it gives its own "ms".
        long ms = json.optLong("ms", 300);
        json.remove("ms"); // the host's, not the page's
        switch (json.optString("host")) {
            case "": // the page in front calls its own jsadapter
                (screen instanceof ObsaLinActivity ? (ObsaLinActivity) screen : activity).jsAdapter.factory(json.toString());
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "back":
                if (screen != null) { // on the open screen
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                }
                // a WebView's getUrl() is its page's, not the last javascript: callback's (Robolectric keeps the latter)
                WebHistoryItem page = activity.webView.copyBackForwardList().getCurrentItem();
                // Reloads the current page so the back handling sees the page's url.
                if (page != null) activity.webView.loadUrl(page.getUrl());
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                // The page handled back only if the activity is not finishing.
                print("BACK handled by page: " + !activity.isFinishing());
                break;
            case "load":
                activity.webView.loadUrl(json.getString("url"));
                // Without this history entry, the back action finds no current page.
                shadowOf(activity.webView).pushEntryToHistory(json.getString("url"));
                break;
            case "intent":
                // Delivers the extras as a new intent to the running activity.
                controller.newIntent(new Intent(activity, ObsaLinActivity.class).putExtras(bundle(json.optJSONObject("extras"))));
                break;
            case "result":
                Intent data = new Intent().putExtras(bundle(json.optJSONObject("extras")));
                if (json.has("data")) data.setData(Uri.parse(json.getString("data")));
                if (json.has("output")) { // the camera or crop app writes its picture where the intent asked
                    Uri output = lastStarted.intent.getParcelableExtra("output"); // a file uri, or our FileProvider's (root-path "root" is /)
                    // A content uri loses its leading "/root". For example, /root/data/x.jpg
                    // becomes /data/x.jpg.
                    String path = output.getScheme().equals("file") ? output.getPath() : output.getPath().substring("/root".length());
                    FileHelper.copyStream(new FileInputStream(json.getString("output")), new FileOutputStream(path));
                }
                // Answers lastStarted only, with a result code of RESULT_OK unless "code" is
                // given.
                shadowOf(activity).receiveResult(lastStarted.intent, json.optInt("code", Activity.RESULT_OK), data);
                break;
            case "gallery": // the phone's media store holds these pictures, ids 1, 2, ... in order
                final JSONArray pictures = json.getJSONArray("paths");
                ShadowContentResolver.registerProviderInternal("media", new Rows() {
                    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data"});
                        // A uri ending in a number returns only that row; any other uri returns
                        // all rows. For example, ".../2" gives id 2 with paths[1].
                        for (int id = pictures.length(); id > 0; id--) // newest first
                            if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals("" + id)) rows.addRow(new Object[]{id, pictures.optString(id - 1)});
                        return rows;
                    }
                });
                break;
            case "contacts": // the phone's contacts, each a name and a phone number
                final JSONArray people = json.getJSONArray("people");
                ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Rows() {
                    // Every query returns all people, whatever the projection or selection.
                    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                        MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
                        for (int i = 0; i < people.length(); i++) rows.addRow(new Object[]{people.optJSONObject(i).optString("name"), people.optJSONObject(i).optString("phone")});
                        return rows;
                    }
                });
                break;
            case "media": // what the player finds in the medium at url (or in any medium): its length in ms
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(json.optInt("duration", 1000), 0);
                // Applies to the given url only. With no url, it applies to every medium.
                if (json.has("url")) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(json.getString("url")), info);
                else ShadowMediaPlayer.setMediaInfoProvider(source -> info);
                break;
            case "open": // the system shows the screen of this app started last, with its camera/video surfaces
                screenStarted = lastStarted;
                // The screen is built from the exact intent it was started with, so it sees the
                // same extras.
                screen = Robolectric.buildActivity(Class.forName(lastStarted.intent.getComponent().getClassName()).asSubclass(Activity.class), lastStarted.intent).setup().get();
                // Creating the surfaces lets camera and video code that waits for them go on.
                surfaces(screen.getWindow().getDecorView());
                break;
            case "click": // on that screen: types "text" into, or taps, the view with that id name (or its "child"-th view)
                // The id is looked up by name in the screen's package.
                View view = screen.findViewById(screen.getResources().getIdentifier(json.getString("id"), "id", screen.getPackageName()));
                if (json.has("child")) view = ((ViewGroup) view).getChildAt(json.getInt("child"));
                if (json.has("text")) ((TextView) view).setText(json.getString("text"));
                else if (view.isEnabled()) view.performClick(); else print("NOT ENABLED: " + json.getString("id"));
                break;
            case "video":
                if (!json.has("event")) { // the device's media stack reads this video: its duration (ms) and its one H.264 track
                    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(json.optInt("duration", 3000), 0));
                    // Both paths get the bytes of the original file.
                    for (String path : new String[]{json.getString("path"), activity.getFilesDir() + "/" + Paths.get(json.getString("path")).getFileName()}) // as given, and as copied in from a picker
                        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), Files.readAllBytes(Paths.get(json.getString("path"))));
                    break;
                } // else the screen's video player reports "prepared" or "error"
                ShadowVideoView video = shadowOf((VideoView) screen.findViewById(screen.getResources().getIdentifier(json.optString("id", "videoView"), "id", screen.getPackageName())));
                // "error" fires the error listener. Any other event counts as prepared.
                if (json.getString("event").equals("error")) video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                else video.getOnPreparedListener().onPrepared(null);
                break;
            case "location":
                Location location = new Location(json.optString("provider", LocationManager.GPS_PROVIDER));
                location.setLatitude(json.getDouble("lat"));
                location.setLongitude(json.getDouble("lng"));
                // Accuracy defaults to 5 m.
                location.setAccuracy((float) json.optDouble("accuracy", 5));
                location.setTime(System.currentTimeMillis());
                // real time: Robolectric's clock stands still between lines, and fixes closer than a listener's interval are dropped
                location.setElapsedRealtimeNanos(System.nanoTime());
                shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
                break;
            case "gps": // the user switches the device's location on or off
                shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).setLocationEnabled(json.getBoolean("on"));
                break;
            case "install":
                PackageInfo pack = new PackageInfo();
                pack.packageName = json.getString("package");
                shadowOf(activity.getPackageManager()).installPackage(pack);
                // an app has a launcher screen (what getLaunchIntentForPackage looks for)
                ComponentName main = new ComponentName(pack.packageName, pack.packageName + ".MainActivity");
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
                break;
            case "sign":
                // the app as installed, signed with the certificate given (base64 of its DER bytes)
                shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                        new Signature[]{new Signature(Base64.decode(json.getString("cert"), Base64.DEFAULT))};
                break;
            case "choose": // the user taps the page's <input type=file>; the page gets the chosen files
                // FileChooserParams is null. The chosen uris are printed in place of reaching a
                // page.
                shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, uris -> print("FILE CHOSEN: " + Arrays.toString(uris)), null);
                break;
            case "redirect": // the page last loaded (not a javascript: callback) goes on to "url", as a link or its server would
                WebView web = PageWebView.last;
                // If the client does not take the url, it loads in the same view, as a WebView
                // would.
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, json.getString("url"))) web.loadUrl(json.getString("url"));
                break;
            case "bluetooth":
                bluetooth(json);
                break;
            case "wait":
                break;
            default:
                print("unknown host action: " + line);
        }
        // Settling after every line lets the app's answer be printed before the next line runs.
        settle(ms);
    }

    /** A content provider that only answers queries. */
    abstract static class Rows extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Bluetooth on; device "address" in range ("name"; "paired": bonded before, else once it pairs); the system's
     *  broadcast "event" (found, finished, bonded); the app's next socket (Robolectric has one, shared) is read into printer. */
    void bluetooth(JSONObject json) throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Any bluetooth line switches the adapter on.
        shadowOf(bt).setEnabled(true);
        BluetoothDevice device = bt.getRemoteDevice(json.getString("address"));
        if (json.has("name")) shadowOf(device).setName(json.getString("name"));
        // Pairing with this device reports success.
        shadowOf(device).setCreatedBond(true);
        if (json.optBoolean("paired")) shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Devices bonded before are kept; this one is added once it is bonded.
        Set<BluetoothDevice> bonded = new HashSet<>(bt.getBondedDevices());
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) bonded.add(device);
        shadowOf(bt).setBondedDevices(bonded);
        String event = json.optString("event");
        // "found" and "finished" map to discovery broadcasts; any other event is a bond state
        // change, always from BONDING.
        if (!event.isEmpty()) activity.sendBroadcast(new Intent(event.equals("found") ? BluetoothDevice.ACTION_FOUND
                : event.equals("finished") ? BluetoothAdapter.ACTION_DISCOVERY_FINISHED : BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, device.getBondState())
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        ShadowBluetoothDevice.reset();
        // Each bluetooth line starts a new reader on the socket made after the reset.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] b = new byte[1024];
            try {
                // Writes hold the printer lock, so report() never reads a half-written chunk.
                for (int n; (n = sink.read(b)) > 0; ) synchronized (printer) { printer.write(b, 0, n); }
            } catch (IOException e) { /* the app's side is done */ }
        });
        // A daemon thread, so a reader still blocked does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Lets the main looper and background work run for about ms milliseconds, then prints what the app showed or started. */
    public void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Each round moves the looper clock 20 ms and sleeps 20 ms, so delayed tasks fall due
        // about as they would in real time. At least one round runs even when ms is 0.
        do { // the main looper's clock moves with real time, so delayed tasks run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs whatever is due now before reporting.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    void surfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Iterates over a copy, since a callback may add or remove callbacks.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
    }

    void report() {
        if (toasts < ShadowToast.shownToastCount()) {
            // Only the latest toast's text is printed. The others shown since the last report are
            // only counted.
            int more = ShadowToast.shownToastCount() - toasts - 1;
            print("TOAST: " + ShadowToast.getTextOfLatestToast() + (more > 0 ? " (after " + more + " other toasts)" : ""));
            toasts = ShadowToast.shownToastCount();
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            // An AlertDialog prints its message; any other dialog prints its toString().
            print("DIALOG: " + (dialog instanceof AlertDialog ? ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage() : dialog));
        }
        // Drains every start since the last report. lastStarted ends on the newest one.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            lastStarted = started;
            print("STARTED: " + describe(started.intent) + " requestCode=" + started.requestCode);
        }
        synchronized (printer) {
            byte[] bytes = printer.toByteArray();
            StringBuilder hex = new StringBuilder();
            // printedBytes marks how far the bytes were already printed, so only new ones are
            // shown in hex.
            for (; printedBytes < bytes.length; printedBytes++) hex.append(String.format("%02x", bytes[printedBytes]));
            if (hex.length() > 0) print("BLUETOOTH BYTES: " + hex);
        }
        if (screen != null && screen.isFinishing()) {
            Intent result = shadowOf(screen).getResultIntent();
            print("FINISHED: " + screen.getClass().getName() + " resultCode=" + shadowOf(screen).getResultCode() + (result != null ? " extras=" + result.getExtras() : ""));
            // A screen started without a result has a negative request code and sends nothing
            // back.
            if (screenStarted.requestCode >= 0) shadowOf(activity).receiveResult(screenStarted.intent, shadowOf(screen).getResultCode(), result);
            screen = null;
            // Lets the main activity handle the result before the next line runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) print("SERVICE STARTED: " + describe(service));
        for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null; ) print("SERVICE STOPPED: " + describe(service));
    }

    void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    static String describe(Intent intent) {
        return (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction())
                + (intent.getData() != null ? " data=" + intent.getData() : "")
                + (intent.getType() != null ? " type=" + intent.getType() : "")
                + (intent.getExtras() != null ? " extras=" + intent.getExtras() : "");
    }

    static Bundle bundle(JSONObject json) {
        // A missing "extras" gives an empty bundle.
        return json == null ? new Bundle() : new RssBundle().keyvalue(json).getBundle();
    }

    /** Remembers the web view that last loaded a page (the pay screens make their own), for {"host":"redirect"}. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        public static WebView last;
        @RealObject WebView real;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // javascript: loads are callbacks, not pages, so they leave last unchanged.
            if (!url.startsWith("javascript:")) last = real;
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void loadUrl(String url) {
            if (!url.startsWith("javascript:")) last = real;
            super.loadUrl(url);
        }
    }

    /** The JSON answers the page got through the given module (e.g. "JsAdapter", "RssUpFile"). */
    public static List<JSONObject> answers(String module) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // Each log message under the tag is parsed as JSON. A message that is not JSON throws.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(module)) list.add(new JSONObject(item.msg));
        return list;
    }

    /** The last answer with the given adapter name, or null. */
    public static JSONObject answer(String module, String adapter) throws Exception {
        JSONObject found = null;
        // Later matches replace earlier ones, so the newest answer wins.
        for (JSONObject json : answers(module)) if (adapter.equals(json.optString("adapter"))) found = json;
        return found;
    }
}
