/*
 * Tests the photo, gallery, crop and QR code adapters through BridgeHost, using lines written as
 * JSON with single quotes. run turns each quote into a double quote and fills in $PIC and $URL
 * before handing the line to the host. Answers are read under JsAdapter by callback name, and
 * requestCodes lists the request code of each activity started, in order, so each test checks the
 * whole chain of intents. Uploads go to a LoopbackServer whose bodies list counts the posts, and
 * chooseFile opens the webview's file chooser and collects what it returns in chosen.
 */
package com.obsalin.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.core.BridgeHost;
import com.obsalin.core.GraphicHelper;
import com.obsalin.media.LoopbackServer;
import com.obsalin.webview.RssChromeClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosAndCodesTest {
    BridgeHost host;
    LoopbackServer server;
    String picture; // a 400x300 photo
    /**
     * Each Uri array the file chooser's callback received, in order.
     */
    final List<Uri[]> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        host = BridgeHost.start(new Intent());
        // A solid blue 400x300 picture; crops that return it report a width of 400.
        picture = photo("picture.jpg", 400, 300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String photo(String name, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        GraphicHelper.save(bitmap, AppConfig.cachepath + name);
        return AppConfig.cachepath + name;
    }

    /** Hands each line (JSON written with ' for ") to the start, as the page, the user or another app would. */
    void run(String... lines) throws Exception {
        // Quotes are replaced before the placeholders are filled, so a path containing ' would be
        // broken; a literal ' can never be sent through run.
        for (String line : lines) host.run(line.replace('\'', '"').replace("$PIC", picture).replace("$URL", server.url));
    }

    JSONObject answer(String adapter) throws Exception {
        // The latest JsAdapter answer with this callback name, or null if there is none.
        return BridgeHost.answer("JsAdapter", adapter);
    }

    /** The page's file chooser (an input of type file) opened after WebUpload with the given options. */
    void chooseFile(String options) throws Exception {
        run("{'adapter':'WebUpload'," + options + "}");
        // The chooser gets no params; chosen::add receives the uris it settles on.
        RssChromeClient.adapterChrome.onShowFileChooser(host.activity.webView, chosen::add, null);
        // settle(0) lets the work the chooser posted run before the test continues.
        host.settle(0);
    }

    static int width(String path) {
        return BitmapFactory.decodeFile(path).getWidth();
    }

    static int base64Width(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    String requestCodes() {
        List<String> codes = new ArrayList<>();
        // (?m) anchors each printed line, and \d+ skips starts without a request code, as well as
        // any code of -1.
        for (Matcher m = Pattern.compile("(?m)^STARTED: .* requestCode=(\\d+)$").matcher(String.join("\n", host.printed)); m.find(); )
            codes.add(m.group(1));
        return codes.toString();
    }

    @Test
    public void takePhotos() throws Exception {
        String taken = "{'host':'result','output':'$PIC','ms':1500}";
        // A result with code 0 and no output brings no answer.
        run("{'adapter':'TakePhotos','width':100}", "{'host':'result','code':0}"); // left the camera without a photo
        assertNull(answer("onTakePhotos"));
        run("{'adapter':'TakePhotos','width':100}", taken);
        JSONObject photo = answer("onTakePhotos");
        // The answered path holds a byte-for-byte copy of the photo.
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(new File(photo.getString("path")).toPath()));
        assertEquals(100, base64Width(photo.getString("base64")));
        run("{'adapter':'TakePhotos','action':'cut'}", taken); // the crop tool gets the photo
        // The crop tool opens the photo's file uri.
        assertEquals(Uri.fromFile(new File(answer("onTakePhotos").getString("path"))), host.lastStarted.intent.getData());
        run(taken);
        // No width was given, so the cut comes back at the photo's full 400 px.
        assertEquals(400, base64Width(answer("onPhotoCut").getString("base64")));
        run("{'adapter':'TakePhotos','action':'upload','url':'$URL'}", taken);
        // cutupload takes the photo, then crops it, then posts the result, so two result lines are
        // needed; with the plain upload that makes two bodies.
        run("{'adapter':'TakePhotos','action':'cutupload','url':'$URL'}", taken, taken);
        assertEquals(2, server.bodies.size());
        chooseFile("'action':'takephoto'");
        run(taken);
        // The chooser receives the output uri given to the camera.
        assertEquals(host.lastStarted.intent.getParcelableExtra("output"), chosen.get(0)[0]);
        // TakePhotos 7 twice, cut 9 then crop 8, upload 11, cutupload 12 then crop 13, and the
        // chooser's camera 22.
        assertEquals("[7, 7, 9, 8, 11, 12, 13, 22]", requestCodes());
    }

    @Test
    public void gallerySelect() throws Exception {
        String picked = "{'host':'result','data':'content://media/external/images/media/1','ms':1500}";
        // The gallery line fills the media store, so content uri 1 refers to the first path.
        run("{'host':'gallery','paths':['$PIC']}", "{'adapter':'GallerySelect'}", picked);
        assertEquals(picture, answer("onGallerySelect").getString("path"));
        run("{'adapter':'GallerySelect','action':'cut'}", picked);
        assertEquals("content://media/external/images/media/1", host.lastStarted.intent.getDataString());
        run("{'host':'result','output':'$PIC'}");
        // The crop's output extra is the file that onPhotoCut reports.
        assertEquals(host.lastStarted.intent.getParcelableExtra("output"), Uri.fromFile(new File(answer("onPhotoCut").getString("path"))));
        run("{'adapter':'GallerySelect','action':'upload','url':'$URL'}", picked);
        run("{'adapter':'GallerySelect','action':'cutupload','url':'$URL'}", picked, "{'host':'result','output':'$PIC','ms':1500}");
        assertEquals(2, server.bodies.size());
        chooseFile("'width':50");
        run(picked);
        assertEquals(50, width(chosen.get(0)[0].getPath()));
        // Select 5, cut 3 then crop 8, upload 10, cutupload 14 then crop 13, chooser 16.
        assertEquals("[5, 3, 8, 10, 14, 13, 16]", requestCodes());
        run("{'adapter':'GallerySelect'}", "{'host':'result','data':'content://com.android.providers.downloads.documents/document/msf%3A24'}");
        // The Downloads id msf%3A24 is decoded to msf:24 and ends the reported path.
        assertTrue(answer("onGallerySelect").getString("path").endsWith("msf:24")); // a Downloads id that is no number
    }

    @Test
    public void galleryListAnswersEachPicture() throws Exception {
        String second = photo("second.jpg", 200, 100);
        // The third path does not exist.
        run("{'host':'gallery','paths':['$PIC','" + second + "','/sdcard/gone.jpg']}", "{'adapter':'GalleryList','width':40,'ms':1000}");
        // totalNumber counts every given path, including the missing one.
        assertEquals(3, answer("onGalleryListReady").getInt("totalNumber"));
        List<String> pictures = new ArrayList<>();
        for (JSONObject json : BridgeHost.answers("JsAdapter"))
            if (json.getString("adapter").equals("onGalleryList"))
                pictures.add(json.getInt("id") + " " + json.getString("path") + " " + base64Width(json.getString("base64")));
        // Only the existing pictures are answered, id 2 before id 1, and each is scaled to 40 px
        // wide whatever its source width.
        assertEquals("[2 " + second + " 40, 1 " + picture + " 40]", pictures.toString());
        assertTrue(answer("onGalleryListComplete") != null);
    }

    @Test
    public void photoCutAndBase64Image() throws Exception {
        run("{'adapter':'PhotoCut'}");
        // Without a url, PhotoCut only shows a toast.
        assertEquals("请设置被剪接图片地址", ShadowToast.getTextOfLatestToast());
        run("{'adapter':'PhotoCut','url':'file://$PIC','cut':90}");
        assertEquals(90, host.lastStarted.intent.getIntExtra("outputX", 0));
        run("{'adapter':'Base64Image'}");
        assertEquals("参数值不能为空", ShadowToast.getTextOfLatestToast());
        // A 120 px wide JPEG, sent below with a data-URL prefix.
        String base64 = Base64.encodeToString(Files.readAllBytes(new File(photo("small.jpg", 120, 60)).toPath()), Base64.NO_WRAP);
        run("{'adapter':'Base64Image','base64':'data:image/jpeg;base64," + base64 + "'}");
        // The prefix is stripped and the bytes are written to a file the crop tool opens, still
        // 120 px wide.
        assertEquals(120, width(host.lastStarted.intent.getData().getPath())); // the crop tool gets the picture
        run("{'host':'result','output':'$PIC'}");
        assertEquals(400, base64Width(answer("onPhotoCut").getString("base64")));
        // Both crop starts use request code 8.
        assertEquals("[8, 8]", requestCodes());
    }

    @Test
    public void qrcodeMake() throws Exception {
        run("{'adapter':'QRcodeMake','data':'https://example.org/qr?id=1'}");
        JSONObject made = answer("onQRcodeMake");
        // Without a path, the code image is saved under AppConfig.filepath.
        assertTrue(made.getString("path").startsWith(AppConfig.filepath));
        assertEquals("https://example.org/qr?id=1", QRcodeHelper.decode(made.getString("path")));
        // base64 is the saved image encoded by GraphicHelper.
        assertEquals(GraphicHelper.toBase64(made.getString("path")), made.getString("base64"));
        run("{'adapter':'QRcodeMake','data':'hello','path':'" + AppConfig.cachepath + "code'}");
        // A given path without an extension gets .jpg added.
        assertEquals(AppConfig.cachepath + "code.jpg", answer("onQRcodeMake").getString("path"));
        assertEquals("hello", QRcodeHelper.decode(AppConfig.cachepath + "code.jpg"));
        // A logo placed over the code still leaves it decodable.
        assertEquals("with a logo", QRcodeHelper.decode(QRcodeHelper.encodeLogo("with a logo", picture)));
    }

    @Test
    public void qrcodeScanAndDecode() throws Exception {
        // The open line shows the scan screen that the call started.
        run("{'adapter':'QRcodeScan','desc':'Scan the code'}", "{'host':'open'}");
        assertEquals("Scan the code", ((TextView) host.screen.findViewById(R.id.qrcode_scan_desc)).getText().toString());
        // camera is private, so it is read by reflection.
        Field camera = QRcodeScanActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertTrue(shadowOf((Camera) camera.get(host.screen)).isPreviewing());
        // The chosen focus mode must be one the camera supports.
        Camera.Parameters parameters = ((Camera) camera.get(host.screen)).getParameters(); // this camera focuses "auto" only
        assertTrue(parameters.getSupportedFocusModes().contains(parameters.getFocusMode()));
        run("{'host':'back'}"); // left without a code
        // Leaving with back still answers onQRcodeDecode, just without a qrcode key.
        assertFalse(answer("onQRcodeDecode").has("qrcode"));
        // A result with code 50 passes the scanned text in its extras.
        run("{'adapter':'QRcodeScan'}", "{'host':'result','code':50,'extras':{'qrcode':'https://example.org/qr'}}");
        assertEquals("https://example.org/qr", answer("onQRcodeDecode").getString("qrcode"));
        // a code picked in the gallery, and a picture without one
        run("{'adapter':'QRcodeMake','data':'made here'}");
        run("{'host':'gallery','paths':['" + answer("onQRcodeMake").getString("path") + "','$PIC']}");
        // media/1 is the made code image and media/2 is the plain picture.
        run("{'adapter':'GallerySelect','action':'qrcode'}", "{'host':'result','data':'content://media/external/images/media/1'}");
        assertEquals("made here", answer("onQRcodeDecode").getString("qrcode"));
        run("{'adapter':'GallerySelect','action':'qrcode'}", "{'host':'result','data':'content://media/external/images/media/2'}");
        // A picture with no code answers with an empty qrcode.
        assertEquals("", answer("onQRcodeDecode").getString("qrcode"));
    }
}
