package com.obsalin.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.obsalin.core.BridgeHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BlueToothTest {

    static final String P58 = "\"address\":\"00:11:22:33:44:55\"", P80 = "\"address\":\"00:11:22:33:44:66\"";

    List<String> answers() throws Exception {
        List<String> list = new ArrayList<>();
        for (JSONObject json : BridgeHost.answers("JsAdapter"))
            if (!json.getString("adapter").matches("onReady|onResume|onPause")) list.add(json.getString("adapter") + " " + json.optString("name", json.optString("error")));
        return list;
    }

    /** Lets the app work until done (at most 10 s): printing runs on its own thread. */
    static void until(BridgeHost host, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) host.run("{\"host\":\"wait\",\"ms\":200}");
        host.run("{\"host\":\"wait\"}");
    }

    static boolean cut(BridgeHost host) throws Exception {
        return new String(host.printer.toByteArray(), "GBK").endsWith("\u001dVB\u0000");
    }

    @Test
    public void searchFindsPairedAndDiscoveredDevices() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"search\"}");
        host.run("{\"host\":\"result\",\"code\":0}"); // the user declines: the page hears it, unasked again
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"search\"}");
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE 25", host.lastStarted.intent.getAction() + " " + host.lastStarted.requestCode);
        assertEquals(2, host.printed.stream().filter(line -> line.contains("REQUEST_ENABLE")).count());
        host.run("{\"host\":\"bluetooth\",\"name\":\"P58\",\"paired\":true," + P58 + "}");
        host.run("{\"host\":\"result\"}");
        host.run("{\"host\":\"bluetooth\",\"name\":\"P80\",\"event\":\"found\"," + P80 + "}");
        host.run("{\"host\":\"bluetooth\",\"event\":\"finished\"," + P80 + "}");
        assertEquals("[onError 蓝牙未开启, onStart , onFound P58, onFound P80, onComplete ]", answers().toString());
    }

    @Test
    public void pairBondsWithTheDevice() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"host\":\"bluetooth\",\"name\":\"P80\"," + P80 + "}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"pair\"," + P80 + "}");
        host.run("{\"host\":\"bluetooth\",\"event\":\"bonded\"," + P80 + "}");
        assertEquals("[onPairing P80, onPaired P80]", answers().toString());
    }

    @Test
    public void printSendsTheTestReceiptToThePrinter() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"host\":\"bluetooth\",\"name\":\"P58\",\"paired\":true," + P58 + "}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"print\",\"type\":58," + P58 + "}");
        until(host, () -> cut(host));
        assertEquals("[onComplete ]", answers().toString());
        String text = new String(host.printer.toByteArray(), "GBK");
        // ESC @, centred, the 48x48 icon as one raster band of 6 bytes x 48 rows, ..., feed and partial cut
        assertTrue(text.startsWith("\u001b@\u001ba\u0001\u001dv0\u0000\u0006\u0000\u0030\u0000"));
        assertTrue(text.contains("\n--------------------------------\n") && text.contains("订单编号：546545645465456454\n"));
        assertTrue(text.endsWith("\u001dVB\u0000"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orderAndPictureReceiptsFollowThePaper() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"host\":\"bluetooth\",\"name\":\"P80\",\"paired\":true," + P80 + "}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"print\",\"type\":80," + P80 + ",\"order\":{\"title\":\"Shop\",\"orderno\":\"A1\",\"packfee\":\"1\",\"expressfee\":\"2\",\"discountsum\":\"0\",\"payment\":\"33\"},"
                + "\"details\":[{\"title\":\"茶\",\"amount\":\"2\",\"price\":\"15\",\"totalprice\":\"30\"}],\"delivery\":{\"username\":\"Li\",\"telphone\":\"123\",\"addr\":\"Road 1\"}}");
        until(host, () -> cut(host));
        String text = new String(host.printer.toByteArray(), Charset.forName("GBK"));
        // 48 columns on 80 mm; a Chinese character takes two
        assertTrue(text.contains("\u001d!\u0000茶                    2x15                  ￥30\n"));
        assertTrue(text.contains("\u001ba\u0000Li\n\u001ba\u0000123\n\u001ba\u0000Road 1\n"));
        // a picture wider than 58 mm's 384 dots is scaled to them; dark pixels print black
        Bitmap bitmap = Bitmap.createBitmap(768, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff800000);
        File file = new File(host.activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        int from = host.printer.size();
        host.run("{\"host\":\"bluetooth\"," + P80 + "}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"print\",\"type\":58," + P80 + ",\"path\":\"" + file + "\"}");
        until(host, () -> cut(host));
        StringBuilder hex = new StringBuilder();
        byte[] bytes = host.printer.toByteArray();
        for (int i = from; i < bytes.length; i++) hex.append(String.format("%02x", bytes[i]));
        assertTrue(hex.toString().matches("1b401b6101" + "1d76300030000a00(ff){480}" + "1d564200"));
    }

    @Test
    public void printWithoutAPairedDeviceAnswersOnError() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"host\":\"bluetooth\",\"name\":\"P80\"," + P80 + "}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"print\"}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"print\",\"address\":\"nonsense\"}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"print\"," + P80 + "}");
        host.run("{\"adapter\":\"BlueTooth\",\"action\":\"scan\"}");
        assertEquals("[onError 请选择蓝牙设备, onError 蓝牙地址无效：nonsense, onError 打印机未配对：00:11:22:33:44:66, onError BlueTooth没有此操作：scan]", answers().toString());
    }
}
