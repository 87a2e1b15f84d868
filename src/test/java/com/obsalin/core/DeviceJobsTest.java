/*
 * Checks the device and system jobs, one area per test, under Robolectric. Each call goes through
 * a BridgeHost as a JSON string. Each job's effect is read where it lands: in answers sent to the
 * page, or through Robolectric shadows of toasts, dialogs, the window, system services and the
 * package manager. Some tests first change shadowed device state, such as network, GPS, Wi-Fi,
 * contacts or installed packages, and then call the same job again to see the other branch. Host
 * events ("host" calls) feed in data the jobs read, such as a signing certificate, contacts or an
 * installed package.
 */
package com.obsalin.core;

import static com.obsalin.core.BridgeHost.answer;
import static com.obsalin.core.BridgeHost.answers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Device and system jobs, each called through jsadapter.factory as the page does. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Certificate text handed to the host's sign event, so that GetPackageSign has a signature to
     * report on.
     */
    static final String CERT = "MIIBNzCB3qADAgECAgkAiexCLlC3dyswCgYIKoZIzj0EAwIwDzENMAsGA1UEAxMEVGVzdDAgFw0yNjEyMTMwMjA1MDRaGA8yMTI2MTExOTAyMDUwNFowDzENMAsGA1UEAxMEVGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABDeysA2NzUM2XLWMq7O/eUImRfGHpM0z25/3cCxS92Su1Do1WcXg+UF3vuDc99egC65AFUTYF6LLVjpH/3hs6/WjITAfMB0GA1UdDgQWBBQudZoq/EeeI368AQUQMwO1+FhBKDAKBggqhkjOPQQDAgNIADBFAiB2wwj70PCt43VEDRF5sOYb/cNZUCfNHHGT1RG7MeClYAIhAKoHtUsL1/fSxvL3hjvVk50x0ytMReLJeL10whlXoaQg";

    @Test
    public void toastAlertConsoleAndVibrator() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"ToastShow\",\"message\":\"saved\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        host.run("{\"adapter\":\"Alert\",\"message\":\"careful\"}");
        assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        host.run("{\"adapter\":\"Console\",\"info\":\"page says hi\"}");
        assertEquals("page says hi", ShadowLog.getLogsForTag("Console").get(0).msg);
        // time is the vibration length in milliseconds.
        host.run("{\"adapter\":\"Vibrator\",\"time\":120}");
        assertEquals(120, shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Each Progress call acts on the same dialog the first call showed, so the one reference taken
     * below stays valid through load and hide.
     */
    @Test
    public void progressShowsLoadsAndHides() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"Progress\",\"message\":\"wait\"}");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // action "load" sets the dialog's maximum from max and its progress from loaded.
        host.run("{\"adapter\":\"Progress\",\"action\":\"load\",\"max\":200,\"loaded\":50}");
        assertEquals(200, dialog.getMax());
        assertEquals(50, dialog.getProgress());
        host.run("{\"adapter\":\"Progress\",\"action\":\"hide\"}");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screenBrightAndStatusBar() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        Window window = host.activity.getWindow();
        // With no state given, KeepScreenBright turns FLAG_KEEP_SCREEN_ON on; state false clears
        // it.
        host.run("{\"adapter\":\"KeepScreenBright\"}");
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        host.run("{\"adapter\":\"KeepScreenBright\",\"state\":false}");
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no arguments, SetStatusBar makes the status bar black and sets exactly two UI
        // flags: layout fullscreen and light status bar.
        host.run("{\"adapter\":\"SetStatusBar\"}");
        assertEquals(Color.BLACK, window.getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getDecorView().getSystemUiVisibility());
        // setStatusBarTextBlack, spelled with a lower-case s, replaces the flags with the light
        // status bar flag alone.
        host.run("{\"adapter\":\"setStatusBarTextBlack\"}");
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getDecorView().getSystemUiVisibility());
    }

    @Test
    public void footerUpFollowsVisibleFrameAndResetLayoutLeavesFooterSpace() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        View content = ((android.view.ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
        // Global layout is dispatched by hand so the layout listener runs. Before FooterUp, the
        // content height stays -1, MATCH_PARENT.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(-1, content.getLayoutParams().height);
        host.run("{\"adapter\":\"FooterUp\",\"up\":true}");
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        android.graphics.Rect frame = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(frame);
        // After FooterUp true, each global layout sets the content height to the bottom of the
        // visible display frame.
        assertEquals(frame.bottom, content.getLayoutParams().height);
        host.run("{\"adapter\":\"FooterUp\",\"up\":false}");
        // FooterUp false is recorded in the static AppConfig.footerup.
        assertFalse(AppConfig.footerup);
        host.run("{\"adapter\":\"ResetLayout\"}");
        // ResetLayout sets the WebView's bottom margin to 300.
        assertEquals(300, ((RelativeLayout.LayoutParams) host.activity.webView.getLayoutParams()).bottomMargin);
    }

    @Test
    public void cleanCacheClearCacheAndClearHistory() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        File cached = new File(host.activity.getCacheDir(), "old.txt");
        cached.createNewFile();
        // CleanCache removes files from the activity's cache directory.
        host.run("{\"adapter\":\"CleanCache\"}");
        assertFalse(cached.exists());
        File page = new File(AppConfig.cachepath, "page.json");
        page.createNewFile();
        // ClearCache empties AppConfig.cachepath, answers onClearCache and leaves the directory in
        // place.
        host.run("{\"adapter\":\"ClearCache\"}");
        assertNotNull(answer("JsAdapter", "onClearCache"));
        assertFalse(page.exists());
        assertTrue(new File(AppConfig.cachepath).isDirectory());   // later jobs still write there
        host.run("{\"adapter\":\"ClearHistory\"}");
        assertTrue(shadowOf(host.activity.webView).wasClearHistoryCalled());
    }

    @Test
    public void netStateAndWifi() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"GetNetState\"}");
        // Robolectric's default active network is reported as state 1 with net "mobile".
        assertEquals(1, answer("JsAdapter", "onGetNetState").getInt("state"));
        assertEquals("mobile", answer("JsAdapter", "onGetNetState").getString("net"));
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the answer is state 0 and net "none", and the call's message is
        // shown as a toast.
        host.run("{\"adapter\":\"GetNetState\",\"message\":\"offline\"}");
        assertEquals(0, answer("JsAdapter", "onGetNetState").getInt("state"));
        assertEquals("none", answer("JsAdapter", "onGetNetState").getString("net"));
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
        host.run("{\"adapter\":\"WiFiChange\"}");
        // WiFiChange answers whether Wi-Fi is enabled and is read again after Wi-Fi is switched
        // off.
        assertTrue(answer("JsAdapter", "onWiFiChange").getBoolean("enabled"));
        ((WifiManager) host.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        host.run("{\"adapter\":\"WiFiChange\"}");
        assertFalse(answer("JsAdapter", "onWiFiChange").getBoolean("enabled"));
    }

    @Test
    public void gpsStateOpenGpsAndSettings() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"GetGpsState\"}");
        // The GPS provider is enabled by default, so state is true until the shadow turns it off.
        assertTrue(answer("JsAdapter", "onGetGpsState").getBoolean("state"));
        shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.run("{\"adapter\":\"GetGpsState\"}");
        assertFalse(answer("JsAdapter", "onGetGpsState").getBoolean("state"));
        // With GPS off, OpenGps answers state false and opens the location settings with request
        // code 27.
        host.run("{\"adapter\":\"OpenGps\"}");
        assertFalse(answer("JsAdapter", "onOpenGps").getBoolean("state"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.lastStarted.intent.getAction());
        assertEquals(27, host.lastStarted.requestCode);
        // SysSetting maps a short action name to a settings screen: "apn" to the APN settings,
        // "gps" to the location settings under request code 61.
        host.run("{\"adapter\":\"SysSetting\",\"action\":\"apn\"}");
        assertEquals(Settings.ACTION_APN_SETTINGS, host.lastStarted.intent.getAction());
        host.run("{\"adapter\":\"SysSetting\",\"action\":\"gps\"}");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.lastStarted.intent.getAction());
        assertEquals(61, host.lastStarted.requestCode);
    }

    @Test
    public void md5SignAndPackageSign() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"Md5Sign\",\"b\":\"2\",\"a\":\"1\"}");
        // MD5("a=1&b=2&prikey=") with the manifest's empty prikey
        assertEquals("32E18CE43F2D0C8836B587862F2349DD", answer("JsAdapter", "onMd5Sign").getString("sign"));
        // The host's sign event installs CERT as the app's signature; GetPackageSign then reports
        // its md5, subject DN and signature algorithm.
        host.run("{\"host\":\"sign\",\"cert\":\"" + CERT + "\"}");
        host.run("{\"adapter\":\"GetPackageSign\"}");
        JSONObject sign = answer("JsAdapter", "onGetPackageSign");
        assertEquals("59:44:C1:DA:AB:8C:3E:D6:9D:3F:29:67:88:13:DC:A5", sign.getString("md5"));
        assertEquals("CN=Test", sign.getString("subjectDN"));
        assertEquals("SHA256withECDSA", sign.getString("sigAlgName"));
    }

    @Test
    public void contactsPhones() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        // Before any contacts are fed in, the job answers onGetContactsPhoneFail with count -1.
        host.run("{\"adapter\":\"GetContactsPhone\"}");
        assertEquals(-1, answer("JsAdapter", "onGetContactsPhoneFail").getInt("count"));
        host.run("{\"host\":\"contacts\",\"people\":[{\"name\":\"Li Lei\",\"phone\":\"+86 138 0013 8000\"},{\"name\":\"Han Meimei\",\"phone\":\"139 0000 0000\"}]}");
        // Each contact gets its own onGetContactsPhone answer, and onGetContactsPhoneComplete
        // follows with the total, 2. Phones are normalised: "+86 138 0013 8000" becomes
        // "13800138000", with spaces and the leading +86 dropped.
        host.run("{\"adapter\":\"GetContactsPhone\"}");
        JSONObject first = null;
        // answers returns every JsAdapter answer in order, so the first match is the first
        // contact, while answer gives the latest one.
        for (JSONObject json : answers("JsAdapter")) if (first == null && json.optString("adapter").equals("onGetContactsPhone")) first = json;
        assertEquals("Li Lei", first.getString("name"));
        assertEquals("13800138000", first.getString("phone"));
        assertEquals("13900000000", answer("JsAdapter", "onGetContactsPhone").getString("phone"));
        assertEquals(2, answer("JsAdapter", "onGetContactsPhoneComplete").getInt("count"));
    }

    @Test
    public void appListSetupAndStartUp() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.sys";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // A package flagged FLAG_SYSTEM is installed next to the app itself, so the list has two
        // entries without sys.
        shadowOf(host.activity.getPackageManager()).installPackage(system);
        host.run("{\"adapter\":\"GetAppList\"}");
        // The HashSet counts distinct package names, so 2 means both apps were answered.
        assertEquals(2, new java.util.HashSet<>(listed()).size()); // each app its own answer
        assertFalse(answer("JsAdapter", "onGetAppList").getString("base64").isEmpty());
        ShadowLog.clear();
        host.run("{\"adapter\":\"GetAppList\",\"sys\":true}");
        // With sys true, only com.obsalin is listed and the system-flagged package is left out.
        assertEquals(List.of("com.obsalin"), listed());
        host.run("{\"adapter\":\"StartUpApp\",\"pagename\":\"com.example.app\"}");
        assertEquals("指定的APP没有安装", ShadowToast.getTextOfLatestToast());
        host.run("{\"host\":\"install\",\"package\":\"com.example.app\"}");
        // pagename takes comma-separated names, and onIsSetup answers 1 or 0 under each name.
        host.run("{\"adapter\":\"IsSetup\",\"pagename\":\"com.example.app,com.example.none\"}");
        JSONObject setup = answer("JsAdapter", "onIsSetup");
        assertEquals(1, setup.getInt("com.example.app"));
        assertEquals(0, setup.getInt("com.example.none"));
        // Once the package is installed, StartUpApp launches it with request code 72.
        host.run("{\"adapter\":\"StartUpApp\",\"pagename\":\"com.example.app\"}");
        assertEquals("com.example.app", host.lastStarted.intent.getComponent().getPackageName());
        assertEquals(72, host.lastStarted.requestCode);
    }

    /**
     * Collects the packagename of every onGetAppList answer in the order logged, keeping
     * duplicates.
     */
    static List<String> listed() throws Exception {
        List<String> names = new java.util.ArrayList<>();
        for (JSONObject json : answers("JsAdapter")) if (json.optString("adapter").equals("onGetAppList")) names.add(json.getString("packagename"));
        return names;
    }
}
