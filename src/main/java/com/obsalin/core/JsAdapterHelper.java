/*
 * Connects a page shown in RssWebView to native Android features. The page calls factory with a
 * JSON string; factory turns it into the shared jsondict Bundle and uses reflection to run the
 * public no-argument method of this class whose name matches the adapter field. Each method reads
 * its parameters from jsondict and reports back through RssAppCallBack, which serializes a Bundle
 * with getJson and runs RssAppCallBackFactory inside the page. Steps that need another screen are
 * started with startActivityForResult and finished in onActivityResult, which picks the follow-up
 * step by request code; file_name and uploadmessages carry state between the launch and the
 * result. Several methods are gated by PowerHelper checks and are re-run by code from
 * onRequestPermissionsResult, and optional modules are loaded by class name and called
 * reflectively.
 */
package com.obsalin.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.print.PrintHelper;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.obsalin.R;
import com.obsalin.bluetooth.BlueToothHelper;
import com.obsalin.database.JsSqliteHelper;
import com.obsalin.gps.GpsHelper;
import com.obsalin.gps.LocationHelper;
import com.obsalin.login.LoginHelper;
import com.obsalin.login.QQLogin;
import com.obsalin.media.MusicPlay;
import com.obsalin.media.RecordAudio;
import com.obsalin.media.RecordVideoActivity;
import com.obsalin.media.VideoPlayActivity;
import com.obsalin.net.FileDownHelper;
import com.obsalin.net.FileUploadAsync;
import com.obsalin.net.HttpConnctionHelper;
import com.obsalin.net.NetHelper;
import com.obsalin.observer.AlbumObserver;
import com.obsalin.pay.AliAppConfig;
import com.obsalin.pay.WeiXinPayWebConfig;
import com.obsalin.qrcode.QRcodeHelper;
import com.obsalin.qrcode.QRcodeScanActivity;
import com.obsalin.service.MusicPlayerBackGroundService;
import com.obsalin.share.ShareHelper;
import com.obsalin.webview.RssChromeClient;
import com.obsalin.webview.RssWebConfig;
import com.obsalin.webview.RssWebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsAdapterHelper implements SensorEventListener{

    /**
     * Static reference to the instance most recently constructed or used by factory. Code that
     * reaches the adapter through the class, such as WebShot, StartUpApp and AliApp, uses
     * whichever instance set it last.
     */
    public static JsAdapterHelper jsAdapter;
    public RssWebView webView;
    public boolean isReady=false;//当onReady执行后再允许执行onResume中调用
    /**
     * Parameters of the current call. factory replaces this with a new Bundle on every call, so a
     * method that reads it later (from a worker thread or from onActivityResult) sees the
     * parameters of the most recent call, not necessarily those of the call that started it.
     */
    public Bundle jsondict=new Bundle();
    /**
     * Created with the looper of the thread that runs the constructor. factory posts each dispatch
     * through it, so the reflected methods run on that thread instead of the JavaBridge thread
     * that calls factory.
     */
    public Handler handler=new Handler();
    /**
     * One-shot action for the back key: onBackKeyDown runs it once and then clears it before its
     * remaining checks.
     */
    public Runnable backhandler=null;
    public Activity activity;
    /**
     * Pending file-chooser callback of the page. onActivityResult answers it with the chosen Uri
     * array or with null, then sets it to null so the same callback is not answered twice.
     */
    public ValueCallback<Uri[]> uploadmessages;
    public SurfaceView surfaceView;
    public String pushmessage;//监听极光推送自定义事件
    private ProgressDialog progressDialog;//将progress定义成私有变量，能保证同一个页只有一个progress窗口
    /**
     * Path of the image last produced or expected. TakePhotos, PhotoCut, Base64Image and case 16
     * of onActivityResult set it, and the result cases read it back after the other activity
     * returns. A second capture started before the first one returns therefore overwrites it.
     */
    private String file_name = null;
    /**
     * When true, the next back press only resets it to false and is reported as handled.
     */
    public boolean videoLandscape = false;
    public SensorManager sensorManager;
    /**
     * Runs SQLite work off the dispatch thread; the constructor gives it a reference back to this
     * adapter.
     */
    ThreadQueue threadQueue = new ThreadQueue();
    //类库初始化
    FileDownHelper down;
    MusicPlay play;
    BlueToothHelper blueTooth;

    AlbumObserver albumObserver;
    /**
     * Optional modules loaded reflectively, each paired with its instance. They are created on
     * first use and kept for later calls. Each module class needs a public constructor that takes
     * a JsAdapterHelper.
     */
    Class<?> alimodule;
    Object alientity;
    Class<?> amapmodule;
    Object amapentity;
    Class<?> vitamiomodule;
    Object vitamioentity;
    Class<?> speechmodule;
    Object speechentity;

    /**
     * Application id from the last WeiXinApp call, held in a static field so it stays readable
     * after that call returns.
     */
    public static String WeiXinPayAppID = "";

    //动态参数
    public void Focus() {}
    public void ImageView() {}
    /**
     * Typed readers over jsondict: a missing key gives "" or zero instead of null.
     */
    public String getString(String key){return  jsondict.getString(key,"");}
    public int getInt(String key){return  jsondict.getInt(key,0);}
    public float getFloat(String key){return  jsondict.getFloat(key,0);}
    public double getDouble(String key){return  jsondict.getDouble(key,0);}
    public long getLong(String key){return  jsondict.getLong(key,0);}
    
    /**
     * Runs only when PowerHelper.SpeechToText() is true, and is also re-run by permission code 16.
     * The module is loaded and constructed once, but its SpeechToText method is looked up and
     * invoked with the current jsondict on every call. Any failure, whether in loading or inside
     * the module, is only printed.
     */
    public void SpeechToText(){
        if (PowerHelper.SpeechToText()){
            try {
                if (speechmodule==null) {
                    speechmodule = Class.forName("com.obsalin.speech.ModuleAdapter");
                    Constructor constructor = speechmodule.getConstructor(JsAdapterHelper.class);
                    speechentity = constructor.newInstance(this);
                }
                Method method = speechmodule.getDeclaredMethod("SpeechToText", Bundle.class);
                method.invoke(speechentity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes a Bundle into the JSON text passed to the page. A string data value that starts
     * with [ and parses as a JSON array is inserted as a real array, so {adapter=onX,
     * data="[1,2]"} gives {"adapter":"onX","data":[1,2]}. A string that fails to parse stays a
     * string and is handled by the text rewriting below.
     */
    public String getJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                //字符串形式的data数组按JSON数组放入（不是JSON时仍由下面的替换处理）
                if (key.equals("data") && value instanceof String && ((String) value).startsWith("["))
                    try { value = new JSONArray((String) value); } catch (JSONException e) {}
                json.put(key, value);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Every value that was the string "null" becomes an empty string. The following rewrite
        // runs only while the text still holds a quoted data value starting with [, which happens
        // when the array parse failed. It works on raw text, not on a parse: it removes the quotes
        // around that value, unescapes every escaped quote in the whole output and unquotes nested
        // objects, so other fields that contain the same character sequences are rewritten as
        // well.
        String data=json.toString().replace(":\"null\"",":\"\"");
        //处理复杂JSON：把字符串形式的data还原为数组/对象
        if (data.contains("\"data\":\"["))
            data=data.replace("\"data\":\"[","\"data\":[").replace("]\"}","]}").replace("\\\"","\"").replace(":\"{\"",":{\"").replace("\"}\"},","\"}},").replace("]}\"","]}");
        return data ;
    }

    /**
     * Thin wrappers that send the bundle under a fixed module name. The name is written into the
     * JavaScript call as an identifier, for example RssPay, not as a quoted string.
     */
    public void RssAppUpFileCallBack(Bundle bundle){RssAppCallBack("RssUpFile",bundle);}
    public void RssAppCompressCallBack(Bundle bundle){RssAppCallBack("RssCompress",bundle);}
    public void RssAppDownFileCallBack(Bundle bundle){RssAppCallBack("RssDownFile",bundle);}
    public void RssAppPayCallBack(Bundle bundle){RssAppCallBack("RssPay",bundle);}
    public void RssAppRecordCallBack(Bundle bundle){RssAppCallBack("RssRecord",bundle);}
    public void RssAppPlayerCallBack(Bundle bundle){RssAppCallBack("RssPlayer",bundle);}
    public void RssAppLiveCallBack(Bundle bundle){RssAppCallBack("RssLive",bundle);}
    public void RssAppLoginCallBack(Bundle bundle){RssAppCallBack("RssLogin",bundle);}
    public void RssAppShareCallBack(Bundle bundle){RssAppCallBack("RssShare",bundle);}
    public void RssAppNaviCallBack(Bundle bundle){RssAppCallBack("RssNavi",bundle);}
    /**
     * Default path for results. If the current call carried customevent, that value replaces the
     * bundle's adapter, so the page receives the result under its own event name. The bundle is
     * then sent to module JsAdapter.
     */
    public void RssAppCallBack(Bundle bundle){
        if (jsondict.getString("customevent","").length()>0)
            bundle.putString("adapter", jsondict.getString("customevent"));
        RssAppCallBack("JsAdapter",bundle);
    };
    /**
     * Works like the one-argument form, except that it sets adapter when one is given and also
     * writes the JSON to cachepath/<adapter>.txt before sending. If no adapter is given and the
     * bundle has none, string concatenation turns the missing value into the file name null.txt.
     */
    public void RssAppCallBack(Bundle bundle, String adapter) {
        if (adapter!=null && !adapter.isEmpty()) {
            bundle.putString("adapter", adapter);
        }

        FileHelper.writeToSDFromInput(AppConfig.cachepath+bundle.get("adapter")+".txt",new ByteArrayInputStream(getJson(bundle).getBytes()));

        RssAppCallBack("JsAdapter", bundle);
    }
    /**
     * Posts to the WebView's thread and runs javascript:RssAppCallBackFactory(module,json); a null
     * or empty module falls back to JsAdapter. The bundle is serialized when the runnable runs,
     * not when it is posted. Callers that reuse one Bundle in a loop therefore pass a copy, as
     * GalleryList and GetAppList do.
     */
    public void RssAppCallBack(final String module, final Bundle bundle) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(module,getJson(bundle));
                    webView.loadUrl("javascript:RssAppCallBackFactory(" + (module == null || module.isEmpty() ? "JsAdapter" : module) + "," + getJson(bundle) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Converts single quotes into double quotes by plain text replacement, changing only a quote
     * after a colon, before } or before a comma. For example x:'a',y:'b'} becomes x:"a",y:"b"}.
     * Before that, every occurrence of the text null is removed, wherever it appears.
     */
    public String FormatJson(String data){
        data=data
                .replace("null","")
                .replace("'}","\"}")
                .replace(":'",":\"")
                .replace("',","\",");
        return data;
    }

    /**
     * state is 1 or 0, taken from NetHelper.isNetworkConnected with the call's message parameter;
     * net carries NetHelper's network type text. Result code 55 in onActivityResult re-runs this
     * method.
     */
    public void GetNetState(){
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onGetNetState");
        bundle.putInt("state",NetHelper.isNetworkConnected(activity,jsondict.getString("message"))?1:0);
        bundle.putString("net",NetHelper.GetNetType(activity));
        RssAppCallBack(bundle);
    }

    public void WiFiChange(){
        Bundle bundle = NetHelper.getWifi(activity);
        bundle.putString("adapter","onWiFiChange");
        RssAppCallBack(bundle);
    }

    /**
     * Sends the Bundle returned by AppConfig.GetVersion, with its adapter set to onGetVersion.
     */
    @JavascriptInterface
    public void GetVersion(){
        Bundle bundle= AppConfig.GetVersion(activity);
        bundle.putString("adapter", "onGetVersion");
        RssAppCallBack(bundle);
    }

    /**
     * Runs only when PowerHelper.RecordAudio() is true; permission code 3 re-runs it.
     */
    @JavascriptInterface
    public void RecordAudio(){
        if (PowerHelper.RecordAudio())
            RecordAudio.Factory(this);
    }

    @JavascriptInterface
    public void CleanCache(){
        File file = activity.getCacheDir();
        deleteFilesByDirectory(file);
    }

    /**
     * Deletes only the direct entries of the app cache directory. File.delete removes files and
     * empty folders only, so a non-empty subfolder stays in place.
     */
    private void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * A single BlueToothHelper is created and reused; each call passes it the current jsondict.
     * Permission code 18 and result code 25 re-run this method.
     */
    @JavascriptInterface
    public void BlueTooth(){
        if (PowerHelper.BlueTooth()) {
            if (blueTooth==null)
                blueTooth = new BlueToothHelper(this);
            blueTooth.factory(jsondict);
        }
    }

    public void RollBack(){
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onRollBack");
        RssAppCallBack("JsAdapter", bundle);
    }

    /**
     * Starts RecordVideoActivity with the call's parameters as extras; permission code 4 re-runs
     * it.
     */
    public void RecordVideo(){
        if ( PowerHelper.RecordVideo()) {
            Intent h_intent = new Intent(activity, RecordVideoActivity.class);
            h_intent.putExtras(jsondict);
            activity.startActivity(h_intent);
        }
    }

    /**
     * Draws the WebView into a bitmap the size of the window's decor view and saves it as JPEG at
     * AppConfig.webshotpath, replacing any earlier file. Quality comes from the call and defaults
     * to 100. Print reads this file right after calling it.
     */
    public void WebShot(){
        //获取windows中最顶层的view
        View view = jsAdapter.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //把webView绘制到bitmap上
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);

        File f = new File(AppConfig.webshotpath);
        if (f.exists()){
            f.delete();
        }
        try{
            FileOutputStream out = new FileOutputStream(AppConfig.webshotpath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, jsondict.getInt("quality",100),out);
            out.close();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(jsAdapter.activity,"保存失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the contacts query on an AsyncTask worker and sends one onGetContactsPhone event per
     * phone row, followed by a single onGetContactsPhoneComplete with the row count. Spaces and
     * every +86 are removed, so "+86 123 456" becomes "123456". Any exception, including one from
     * a null cursor or a null number, ends in onGetContactsPhoneFail with count -1.
     */
    @JavascriptInterface
    public void GetContactsPhone() {
        new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... integers) {
                Cursor cursor = null;
                int NUM=0;
                Bundle bundle = new Bundle();
                try {
                    ContentResolver resolver = activity.getContentResolver();
                    cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    int phoneNumberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneNameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if (cursor.moveToFirst()) {
                        do {
                            // A fresh Bundle is made for each row, because RssAppCallBack
                            // serializes it later on the WebView thread.
                            bundle = new Bundle();
                            bundle.putString("adapter", "onGetContactsPhone");
                            bundle.putString("name", cursor.getString(phoneNameColumn));
                            bundle.putString("phone", cursor.getString(phoneNumberColumn).replace(" ", "").replace("+86", ""));
                            RssAppCallBack(bundle);
                        } while (cursor.moveToNext());
                    }
                    NUM=cursor.getCount();
                    cursor.close();
                    bundle=new Bundle();
                    bundle.putString("adapter", "onGetContactsPhoneComplete");
                    bundle.putInt("count",NUM);
                } catch (Exception e) {
                    NUM=-1;
                    bundle=new Bundle();
                    bundle.putString("adapter", "onGetContactsPhoneFail");
                    bundle.putInt("count",NUM);
                    e.printStackTrace();
                }
                // Sent on both the success path and the failure path.
                RssAppCallBack(bundle);
                return 0;
            }
        }.execute();
    }

    /**
     * Does nothing, without any event, when there is no network. The HTTP work runs on a new
     * thread. The Handler, created here on the dispatch thread, receives its messages, and only
     * what == 2 is forwarded to the page as onRequest together with the message data.
     */
    @JavascriptInterface
    public void Request(){
        if (!NetHelper.isNetworkConnected(activity)) return;

        // dict is the same Bundle object as jsondict at call time, not a copy. A later factory
        // call replaces jsondict but does not change this reference.
        final Bundle dict = jsondict;
        final HttpConnctionHelper http=new HttpConnctionHelper(dict.getString("url"), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                if (msg.what == 2) {
                    data.putString("adapter","onRequest");
                    RssAppCallBack(data);
                }
            }
        });
        new Thread(){
            @Override
            public void run() {
                final HashMap<String, String> vars = new HashMap<String, String>();
                // When a post key is present, the routing keys adapter, url, transmarker and post
                // are removed from dict itself. Every remaining entry is then sent as a form
                // field, converted with String.valueOf. Without a post key, a GET is made instead.
                if (dict.containsKey("post")){
                    dict.remove("adapter");
                    dict.remove("url");
                    dict.remove("transmarker");
                    dict.remove("post");
                    for (String key : dict.keySet())
                    {
                        vars.put(key,String.valueOf(dict.get(key)));
                    }
                    http.post(vars, null).getbody();
                } else http.getbody();
            }
        }.start();
    }

    @JavascriptInterface
    public void setTimeOut(){
        Log.v("setTimeOut","setTimeOut");
    }

    /**
     * Finishes the activity with result code 21 and the call's parameters as extras. In the
     * activity that started it, onActivityResult keeps 21 unchanged, because it is neither
     * RESULT_OK nor RESULT_CANCELED, and reports onClose.
     */
    @JavascriptInterface
    public void Close(){
        Intent intent = new Intent();
        intent.putExtras(new RssBundle().keyvalue(jsondict).getBundle());
        activity.setResult(21, intent);
        activity.finish();
    }

    /**
     * Does nothing without url. Request code 17 has no dedicated case, so the result reaches the
     * page through the default branch.
     */
    @JavascriptInterface
    public void VideoPlayer(){
        if (jsondict.containsKey("url")){
            Intent intent = new  Intent();
            intent.setClass(activity,VideoPlayActivity.class);
            intent.putExtras(jsondict);
            activity.startActivityForResult(intent,17);
        }
    }

    @JavascriptInterface
    public void SoftUpdate() {
        FileDownHelper down=new FileDownHelper(this);
        down.softUpdate(jsondict.getString("url"));
    }

    /**
     * Unlike SoftUpdate and DownloadApk, which build a new FileDownHelper on every call, this
     * method keeps one helper in down and reuses it.
     */
    @JavascriptInterface
    public void DownFile(){
        if (down==null)
            down = new FileDownHelper(this);
        down.downFile(jsondict.getString("url"));
    }

    @JavascriptInterface
    public void DownloadApk(){
        FileDownHelper down = new FileDownHelper(this);
        down.downFile(jsondict.getString("url"));
    }

    /**
     * The MusicPlay instance is created once and then updated with each call's parameters.
     */
    public void MusicPlay() {
        if (play==null)
            play=new MusicPlay(activity);
        play.update(jsondict);
    }

    /**
     * time is in milliseconds and defaults to 500.
     */
    public void Vibrator() throws JSONException {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(jsondict.getInt("time", 500));
    }

    /**
     * Shows message in a dialog with a single dismiss button; any failure in building or showing
     * it is only printed.
     */
    public void Alert() {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(jsondict.getString("message"))
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SysSetting() throws Exception{
        new SysSettingHelper(this);
    }

    @JavascriptInterface
    public void ToastShow(){
        Toast.makeText(activity,jsondict.getString("message"),Toast.LENGTH_LONG).show();
    }

    public void GetGpsState(){
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onGetGpsState");
        bundle.putBoolean("state",GpsHelper.isopen(activity));
        RssAppCallBack(bundle);
    }

    public void OpenGps(){
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onOpenGps");
        bundle.putBoolean("state",GpsHelper.opengps(activity));
        RssAppCallBack(bundle);
    }

    /**
     * Requires tablename. The JsSqliteHelper is built on the dispatch thread and captures the
     * current jsondict there, then runs through threadQueue, so a later call that replaces
     * jsondict does not affect it. Errors from either stage reach the page as onSqlError with the
     * exception message.
     */
    @JavascriptInterface
    public void SQLite() {
        final Bundle bundle=new Bundle();
        try {

            if (jsondict.getString("tablename", "").isEmpty()) {
                Toast.makeText(activity,"请设置表名TableName的值",Toast.LENGTH_SHORT).show();
                return;
            }
            final JsSqliteHelper helper = new JsSqliteHelper(activity,this);
            helper.dict=jsondict;
            threadQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        helper.execute();
                    } catch (Exception e) {
                        Log.v("onSqlError", e.getMessage());
                        bundle.putString("adapter", "onSqlError");
                        bundle.putString("error", e.getMessage());
                        RssAppCallBack(bundle);
                    }
                }
            });
        } catch (Exception e) {
            Log.v("onSqlError", e.getMessage());
            bundle.putString("adapter", "onSqlError");
            bundle.putString("error", e.getMessage());
            RssAppCallBack(bundle);
        }
    }

    /**
     * Keeps one dialog per adapter. Its style is fixed when the dialog is first created: spinner
     * if that first call had a style key, horizontal otherwise. Later calls only change the
     * message and act on action: load sets max and loaded (each 0 when missing) without showing
     * the dialog, hide dismisses it but keeps it for reuse, and any other action shows it.
     */
    public void Progress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(jsondict.containsKey("style") ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("加载中");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (jsondict.containsKey("message"))
            progressDialog.setMessage(jsondict.getString("message"));
        switch (jsondict.getString("action", "")) {

            case "load":
                progressDialog.setMax(jsondict.getInt("max"));
                progressDialog.setProgress(jsondict.getInt("loaded"));
                break;
            case "hide":
                progressDialog.dismiss();
                break;
            default:
                if (progressDialog != null) progressDialog.show();
                break;
        }
    }

    /**
     * Signs the call's parameters. adapter and transmarker are dropped, the remaining entries are
     * sorted by DictExtend, and md5sign receives the suffix &prikey= followed by AppConfig.prikey.
     * The result comes back as sign in onMd5Sign.
     */
    public void Md5Sign(){
        DictExtend strvalue = new DictExtend();
        strvalue.keyvalue(jsondict).clear(new String[]{"adapter","transmarker"}).sort();
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onMd5Sign");
        bundle.putString("sign",strvalue.md5sign("&prikey=" + AppConfig.prikey));
        RssAppCallBack(bundle);
    }

    /**
     * data is "0" when JPush has no registration id yet and "1" otherwise. In the second case a
     * positive myid is also set as the alias, passed both as the int argument and as its text
     * form.
     */
    public void PushReg() {
        RssBundle bundle = new RssBundle("onPushReg");
        if (JPushInterface.getRegistrationID(activity.getApplication())==null) {
            bundle.keyvalue("data","0");
        }else {
            //注册用户标识，可单发消息
            int myid=jsondict.getInt("myid", 0);
            if (myid>0)
                JPushInterface.setAlias(activity.getApplication(), myid, String.valueOf(myid));
            bundle.keyvalue("data","1");
        }
        RssAppCallBack(bundle.getBundle());
    }

    /**
     * Forwards the stored custom push payload after RssBundle.parseJson has parsed it. Nothing is
     * sent while pushmessage is null, and the text is kept afterwards, so calling again sends it
     * again.
     */
    public void PushMessage(){
        if (pushmessage!=null){
            RssBundle bundle = new RssBundle("onPushMessage");
            bundle.parseJson(pushmessage);
            RssAppCallBack(bundle.getBundle());
        }
    }

    /**
     * Creates a timestamped target path under AppConfig.filepath, stores it in file_name and asks
     * the camera to write there. action picks the request code that onActivityResult follows up:
     * cut 9, upload 11, cutupload 12, webview 22, and anything else 7, which saves the photo and
     * reports onTakePhotos.
     */
    public void TakePhotos(){
        if (PowerHelper.TakePhotos()) {
            try {
                file_name = AppConfig.filepath + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("mime_type", "image/jpeg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileHelper.getUri(activity, file_name));
                switch (jsondict.getString("action", "")) {
                    case "cut":
                        activity.startActivityForResult(intent, 9);
                        break;
                    case "upload":
                        activity.startActivityForResult(intent, 11);
                        break;
                    case "cutupload":
                        activity.startActivityForResult(intent, 12);
                        break;
                    case "webview":
                        activity.startActivityForResult(intent, 22);
                        break;
                    default:
                        activity.startActivityForResult(intent, 7);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                RssAppCallBack(new RssBundle().onError(e).getBundle());
            }
        }
    }

    /**
     * Re-runs, chosen by request code, the call that was waiting for a permission. jsondict is
     * first restored from PowerHelper.adapterdict, so the retried method reads the parameters held
     * there rather than those of any later call. Codes not listed do nothing.
     */
    public void onRequestPermissionsResult(int requestCode) {
        jsondict = PowerHelper.adapterdict;
        switch (requestCode){
            case 1:TakePhotos();break;
            case 3:RecordAudio();break;
            case 4:RecordVideo();break;
            case 5:MapSelectPoint();break;
            case 6:LocationListener();break;
            case 7:UpFile();break;
            case 8:RssChromeClient.adapterChrome.openFileChooser();break;
            case 9:MapMarkerPoint();break;
            case 10:Login();break;
            case 11:QRcodeScan();break;
            case 12:Vhall();break;
            //Ali
            case 20:AliVideoRecord();break;
            case 21:AliVideoEdit();break;
            case 22:AliVideoCrop();break;
            case 23:AliLivePusher();break;
            case 15:MapNavi();break;
            case 16:SpeechToText();break;
            case 18:BlueTooth();break;
        }
    }

    /**
     * Runs on an AsyncTask worker. onGalleryListReady first reports the total row count of the
     * image store, newest id first. Only rows whose file exists and whose path ends in lowercase
     * jpg are then sent as onGalleryList, with id, path and a base64 thumbnail of the given width
     * (default 160), so fewer items than totalNumber can arrive. onGalleryListComplete closes the
     * list.
     */
    @JavascriptInterface
    public void GalleryList(){
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... integers) {
                Bundle bundle = new Bundle();
                Cursor cursor = null;
                int thumbnail = jsondict.getInt("width", 160);
                ContentResolver resolver = activity.getContentResolver();
                String columns[] = new String[] { BaseColumns._ID, MediaStore.Images.Media.DATA };
                cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, "_id desc");
                bundle=new Bundle();
                bundle.putString("adapter", "onGalleryListReady");
                bundle.putInt("totalNumber",cursor.getCount());
                RssAppCallBack(bundle);
                bundle=new Bundle();
                bundle.putString("adapter", "onGalleryList");
                if (cursor.moveToFirst()) {
                    do {
                        if (new File(cursor.getString(1)).exists() && cursor.getString(1).matches(".*jpg$")){
                            bundle.putInt("id",cursor.getInt(0));
                            bundle.putString("path",cursor.getString(1));
                            bundle.putString("base64",GraphicHelper.toBase64(GraphicHelper.Thumbnail(cursor.getString(1),thumbnail)));
                            // A copy is sent because the same bundle is overwritten for the next
                            // row before the posted callback serializes it.
                            RssAppCallBack(new Bundle(bundle));
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                bundle=new Bundle();
                bundle.putString("adapter","onGalleryListComplete");
                RssAppCallBack(bundle);
                return 0;
            }
        }.execute();
    }

    public void GallerySelect(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(jsondict.getString("filetype", "image/*"));//image/*表示所有图片
        switch (jsondict.getString("action", "")) {
            case "cut":
                activity.startActivityForResult(intent, 3);
                break;
            case "upload":
                activity.startActivityForResult(intent, 10);
                break;
            case "cutupload":
                activity.startActivityForResult(intent, 14);
                break;
            case "webview":
                activity.startActivityForResult(intent, 16);
                break;
            case "qrcode":
                activity.startActivityForResult(intent, 15);
                break;
            default:
                activity.startActivityForResult(intent, 5);
                break;
        }
    }

    //调用系统自带的切图工具
    public void PhotoCut(){
        // Crops the image at url; without url it only shows a toast. Parsing and the crop launch
        // both run inside the try, so failures are only printed.
        try {
            if (!jsondict.containsKey("url")){
                Toast.makeText(activity,"请设置被剪接图片地址",Toast.LENGTH_LONG).show();
                return;
            }
            PhotoCut(Uri.parse(jsondict.getString("url")),jsondict.getString("action",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request code comes from code, default 23, and is also stored in AppConfig.Open_Url. Code
     * 23 has no case in onActivityResult, so the default branch reports the result.
     */
    public void OpenUrl(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsondict.getString("url")));
        AppConfig.Open_Url=jsondict.getInt("code",23);
        activity.startActivityForResult(intent, AppConfig.Open_Url);
    }

    //调用系统自带的切图工具
    public void PhotoCut(Uri uri) throws Exception{
        PhotoCut(uri,"");
    }

    //调用系统自带的切图工具
    public void PhotoCut(Uri uri,String action) throws Exception{
        // Both output dimensions come from the single cut parameter, default 250, so the output is
        // a 250 x 250 square.
        PhotoCut(uri,jsondict.getInt("cut",250),jsondict.getInt("cut",250),action);
    }

    //调用系统自带的切图工具
    public void PhotoCut(Uri uri, int out_w, int out_h, String action) {
        // Launches the system crop activity with a 1:1 aspect ratio and writes the result to a new
        // timestamped JPEG under cachepath, which also replaces file_name. action upload uses
        // request 13, which uploads the crop; any other action uses 8, which reports onPhotoCut
        // with path and base64.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//剪切的宽高比为1：1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", out_w);//输出图片的宽高
        intent.putExtra("outputY", out_h);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("noFaceDetection", true);// 去除人脸检测
        intent.putExtra("return-data", false);// false：结果写入output指定的uri
        file_name = AppConfig.cachepath + System.currentTimeMillis() + ".jpg";
        intent.putExtra("output", Uri.fromFile(new File(file_name)));
        //upload：切图后上传
        switch (action) {
            case "upload":
                activity.startActivityForResult(intent, 13);
                break;
            default:
                activity.startActivityForResult(intent, 8);
                break;
        }
    }

    public void Console(){
        try {
            Log.v("Console",jsondict.getString("info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name is the text after the last slash, so a/b/report.pdf gives report.pdf. A url
     * with no slash is used whole, because lastIndexOf returns -1 and the substring then starts at
     * 0.
     */
    public void Download(){
        //手机系统下载
        String url=jsondict.getString("url");
        String filename = url.substring(url.lastIndexOf("/") + 1);
        FileDownHelper.sysdown(activity,url,filename,filename,null);
    }

    /**
     * Stores apihost and backgroundmode in AppConfig and sends onReady with the SDK level, the
     * package name (under pagename), whether the screen has a notch and the JPush registration id.
     * Only after that does it set isReady, so onResume events are sent from then on.
     */
    @JavascriptInterface
    public void Ready(){
        if (jsondict.getBoolean("black", false)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        AppConfig.apihost=jsondict.getString("apihost","");
        AppConfig.backgroundmode=jsondict.getInt("backgroundmode",0);
        Bundle bundle=new Bundle();
        bundle.putString("adapter", "onReady");
        bundle.putInt("sdkver",Build.VERSION.SDK_INT);
        bundle.putString("pagename",activity.getPackageName());
        bundle.putBoolean("inscreen", NotchInScreen.hasNotchInScreen(activity));
        bundle.putString("deviceid",JPushInterface.getRegistrationID(activity.getApplication()));
        RssAppCallBack(bundle);

        isReady = true;
    }

    @JavascriptInterface
    public void setStatusBarTextBlack(){
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Loads and constructs the Ali media module once, and only when PowerHelper.AliMediaModule()
     * is true. When the check is false, alimodule keeps its previous value.
     */
    private void AliMediaModule() throws Exception{
        if (PowerHelper.AliMediaModule()) {
            if (alimodule == null) {
                alimodule = Class.forName("com.obsalin.alimedia.ModuleAdapter");
                Constructor constructor = alimodule.getConstructor(JsAdapterHelper.class);
                alientity = constructor.newInstance(this);
            }
        }
    }

    /**
     * Hands the current parameters to the amap module's PolygonContains; unlike MapNavi, this
     * method has no PowerHelper check.
     */
    @JavascriptInterface
    public void PolygonContains(){
        try {
            ModuleAdapter();
            Method method = amapmodule.getDeclaredMethod("PolygonContains", Bundle.class);
            method.invoke(amapentity, jsondict);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity class is read from action and defaults to the amap MapSelectPoint class. Its
     * result, under request code 40, comes back as onMapSelectPoint. Permission code 5 re-runs
     * this method.
     */
    public void MapSelectPoint(){
        if (PowerHelper.MapSelectPoint()) {
            try {
                Class<?> myclass = Class.forName(jsondict.getString("action", "com.obsalin.amap.MapSelectPoint"));
                Intent DetailIntent = new Intent(activity, myclass);
                DetailIntent.putExtras(jsondict);
                activity.startActivityForResult(DetailIntent, 40);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same pattern as MapSelectPoint but with request code 41, which has no case and so
     * reaches the page through the default branch. Permission code 9 re-runs it.
     */
    public void MapMarkerPoint(){
        if (PowerHelper.MapMarkerPoint()) {
            try {
                Class<?> myclass = Class.forName(jsondict.getString("action", "com.obsalin.amap.MapMarkerPoint"));
                Intent DetailIntent = new Intent(activity, myclass);
                DetailIntent.putExtras(jsondict);
                activity.startActivityForResult(DetailIntent, 41);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens url in whatever activity handles ACTION_VIEW for it, without waiting for a result.
     */
    public void Browser(){
        //调用系统浏览器
        Uri uri = Uri.parse(jsondict.getString("url"));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(intent);
    }

    /**
     * Reports a finished photo: path is file_name, and base64 is a thumbnail of the given width,
     * default 160.
     */
    private void onTakePhotos(){
        try {
            //发事件响应拍照事件
            Bundle bundle = new Bundle();
            bundle.putString("adapter", "onTakePhotos");
            bundle.putString("path", file_name);
            bundle.putString("base64", GraphicHelper.toBase64(GraphicHelper.Thumbnail(file_name, jsondict.getInt("width", 160))));
            RssAppCallBack(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends onGetAppListStart with the total package count, then one onGetAppList per listed
     * package with its name, base64 icon and idx, and finally onGetAppListEnd. idx is the 1-based
     * position in the full list. When sys is true, system packages are skipped, so idx values can
     * have gaps while both counts still give the full total.
     */
    public void GetAppList() throws JSONException {
        PackageManager pm = activity.getPackageManager();

        List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
        Boolean SysApp=jsondict.getBoolean("sys",false);
        Bundle bundle=new Bundle();
        bundle.putString("adapter","onGetAppListStart");
        bundle.putInt("count",packageInfo.size());
        RssAppCallBack(bundle);
        bundle=new Bundle();
        bundle.putString("adapter","onGetAppList");
        for (int i=0;i<packageInfo.size();i++) {
            PackageInfo pack = packageInfo.get(i);
            //sys为true时只列出非系统程序
            if (!SysApp || (pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0) {
                bundle.putString("packagename",pack.packageName);
                bundle.putString("base64",GraphicHelper.toBase64(GraphicHelper.drawableToBitmap(pack.applicationInfo.loadIcon(pm))));
                bundle.putInt("idx",i+1);
                // A copy is sent for the same reason as in GalleryList: bundle is reused for the
                // next package.
                RssAppCallBack(new Bundle(bundle));
            }
        }
        bundle=new Bundle();
        bundle.putString("adapter","onGetAppListEnd");
        bundle.putInt("count",packageInfo.size());
        RssAppCallBack(bundle);
    }

    /**
     * Scans the installed packages one by one for an exact package-name match.
     */
    private boolean AppIsSetup(String pagename) {
        PackageInfo packageInfo;
        PackageManager localpackage = activity.getPackageManager();
        List<PackageInfo> packageInfoList = localpackage.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                packageInfo = packageInfoList.get(i);
                if (packageInfo.packageName.equals(pagename)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the package is missing, shows a toast and calls the page with module onStartApp and an
     * empty bundle. Otherwise it starts the package's launch intent with request code 72.
     */
    public void StartUpApp(){
        try {
            String pagename=jsondict.getString("pagename");
            if (!AppIsSetup(pagename)){
                Toast.makeText(activity,"指定的APP没有安装",Toast.LENGTH_LONG).show();
                jsAdapter.RssAppCallBack("onStartApp",new Bundle());
            }else{
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pagename);
                activity.startActivityForResult(intent, 72);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pagename is a comma-separated list. Each name becomes a key with 1 when the package has a
     * launch intent and 0 otherwise, so "a.b,c.d" can give {a.b:1, c.d:0}. Installed packages with
     * no launchable activity also report 0.
     */
    public void IsSetup() {
        String[] pagenames=jsondict.getString("pagename").split(",");
        RssBundle bundle=new RssBundle("onIsSetup");
        for (String pagename:pagenames) {
            bundle.keyvalue(pagename, activity.getPackageManager().getLaunchIntentForPackage(pagename) == null ? 0 : 1);
        }
        jsAdapter.RssAppCallBack(bundle.getBundle());
    }

    /**
     * Opens InnerWebActivity with all parameters; the request code comes from resultcode and
     * defaults to 0.
     */
    public void InnerWeb() {
        Intent InnerIntent=new Intent(activity,InnerWebActivity.class);
        InnerIntent.putExtras(jsondict);
        activity.startActivityForResult(InnerIntent,jsondict.getInt("resultcode", 0));
    }

    /**
     * Fetches url on a new thread. onWebPing is sent only when the body is empty or the request
     * throws; a non-empty body sends nothing.
     */
    public void WebPing(){
        final Bundle bundle=new Bundle();
        bundle.putString("adapter", "onWebPing");
        new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    Looper.prepare();
                    HttpConnctionHelper https = new HttpConnctionHelper(jsondict.getString("url"),new Handler());
                    String data = https.getbody();
                    if (data.isEmpty())
                        RssAppCallBack(bundle);
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    RssAppCallBack(bundle);
                }
            }

        }).start();
    }

    /**
     * Unlike the cached modules, the VHall adapter is loaded and constructed anew on every call.
     * Any failure is sent to the page through RssBundle.onError with the exception message.
     * Permission code 12 re-runs this method.
     */
    public void Vhall() {
        try {
            if (PowerHelper.VHallLive()) {
                Class<?> VHallModule = Class.forName("com.obsalin.vhall.ModuleAdapter");
                Constructor constructor = VHallModule.getConstructor(JsAdapterHelper.class);
                Object entity = constructor.newInstance(this);
                Method method = VHallModule.getDeclaredMethod("Vhall", Bundle.class);
                method.invoke(entity, jsondict);
            }
        } catch (Exception e) {
            RssAppCallBack(new RssBundle().onError(e.getMessage()).getBundle());
        }
    }

    /**
     * Writes a QR image of data to path plus .jpg, or to FileHelper.markFileName() when no path is
     * given. Both the path and the image as base64 come back in onQRcodeMake; errors are only
     * printed.
     */
    public void QRcodeMake() {
        String path;
        try {
            if (jsondict.containsKey("path")) {
                path = jsondict.getString("path") + ".jpg";
            } else path = FileHelper.markFileName();
            QRcodeHelper.encode(jsondict.getString("data"), path);
            Bundle bundle = new Bundle();
            bundle.putString("adapter", "onQRcodeMake");
            bundle.putString("path", path);
            bundle.putString("base64", GraphicHelper.toBase64(path));
            RssAppCallBack(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks its own PowerHelper gate, makes sure the shared Ali media module is loaded, then
     * invokes the module method of the same name with the current parameters. AliVideoEdit and
     * AliVideoCrop follow the same pattern, with permission codes 20, 21 and 22.
     */
    public void AliVideoRecord() {
        if (PowerHelper.AliVideoRecord()) {
            try {
                AliMediaModule();
                Method method = alimodule.getDeclaredMethod("AliVideoRecord", Bundle.class);
                method.invoke(alientity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void AliVideoEdit() {
        if (PowerHelper.AliVideoEdit()) {
            try {
                AliMediaModule();
                Method method = alimodule.getDeclaredMethod("AliVideoEdit", Bundle.class);
                method.invoke(alientity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void AliVideoCrop() {
        if (PowerHelper.AliVideoCrop()) {
            try {
                AliMediaModule();
                Method method = alimodule.getDeclaredMethod("AliVideoCrop", Bundle.class);
                method.invoke(alientity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other Ali calls, this loads a separate module class and constructs a new instance
     * on every call.
     */
    public void AliLivePusher() {
        if (PowerHelper.AliLivePusher()) {
            try {
                Class<?> AliModule = Class.forName("com.obsalin.alilive.ModuleAdapter");
                Constructor constructor = AliModule.getConstructor(JsAdapterHelper.class);
                Object entity = constructor.newInstance(this);
                Method method = AliModule.getDeclaredMethod("AliLivePusher", Bundle.class);
                method.invoke(entity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void AliPlayer() {
        if(surfaceView==null){
            Toast.makeText(activity,"请准备播放视图",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loaded once and cached like the Ali media module, but without a PowerHelper check. Its
     * exceptions propagate to factory, which prints them.
     */
    public void VitamioPlayer() throws Exception{
        if (vitamiomodule==null) {
            vitamiomodule = Class.forName("io.vov.vitamio.ModuleAdapter");
            Constructor constructor = vitamiomodule.getConstructor(JsAdapterHelper.class);
            vitamioentity = constructor.newInstance(this);
        }
        Method method = vitamiomodule.getDeclaredMethod("VitamioPlayer", Bundle.class);
        method.invoke(vitamioentity, jsondict);
    }

    /**
     * The scan result comes back under request code 50 and is forwarded as onQRcodeDecode together
     * with the returned extras. Permission code 11 re-runs this method.
     */
    public void QRcodeScan() {
        if (PowerHelper.QRcodeScan()) {
            Intent intent = new Intent(activity, QRcodeScanActivity.class);
            intent.putExtras(jsondict);
            activity.startActivityForResult(intent, 50);
        }
    }

    /**
     * Routes every returned activity to a follow-up step chosen by request code. Any extras in
     * data are copied into bundle for the cases that forward them. Exceptions from any case are
     * only printed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // RESULT_OK, or RESULT_CANCELED with a positive request code, is replaced by the request
        // code. A camera returning RESULT_OK (-1) for request 7 therefore runs case 7, and a
        // cancelled pick runs the same case with data possibly null. Any other result code, such
        // as 21 from Close, is used as it is.
        if (resultCode == Activity.RESULT_OK || (resultCode==Activity.RESULT_CANCELED && requestCode>0)) {
            resultCode = requestCode;
        }
        Bundle bundle = new Bundle();
        if (data != null  && data.getExtras() != null) {
            bundle.putAll(data.getExtras());
        }
        Log.v("onActivityResult", "-----------------resultCode：" + resultCode +
                ",requestCode：" + requestCode + ",uri：" + (data != null ? data.getData() : "") +
                ",bundle：" + getJson(bundle) + "-----------------");
        try {
            switch (resultCode) {
                case 11://拍照后上传
                    // Nothing is reported when the expected photo file is absent.
                    if (!FileHelper.isFileExist(file_name)) return;
                    // When scale is present, the photo is rescaled by GraphicHelper.Scale and
                    // overwritten in place before it is uploaded.
                    if (jsondict.containsKey("scale")) {
                        Bitmap showimage = GraphicHelper.Scale(file_name, jsondict.getInt("scale"));
                        GraphicHelper.save(showimage, file_name);
                    }
                    FileUploadAsync h_file_upload = new FileUploadAsync(this);
                    h_file_upload.UpLoad(file_name);
                    break;
                case 7://拍照
                    if (!FileHelper.isFileExist(file_name)) return;
                    if (jsondict.containsKey("scale")) {
                        Bitmap showimage = GraphicHelper.Scale(file_name, jsondict.getInt("scale"));
                        GraphicHelper.save(showimage, file_name);
                    }
                    onTakePhotos();
                    break;
                case 32973://登录返回用户信息
                    // An empty uid is reported as a cancelled login; otherwise openid and nickname
                    // are taken from uid and userName.
                    if (bundle.getString("uid", "").isEmpty()) {
                        RssAppLoginCallBack(new RssBundle().onCancel().getBundle());
                    } else {
                        RssBundle login = new RssBundle().onComplete();
                        login.keyvalue("openid", bundle.getString("uid")).keyvalue("nickname", bundle.getString("userName"));
                        RssAppLoginCallBack(login.getBundle());
                    }
                    break;
                case 56:
                    bundle.putString("adapter", "onPay");
                    RssAppPayCallBack(bundle);
                    break;
                case 55:
                    GetNetState();
                    break;
                case 5://相册选择
                    // path is resolved from the picked content Uri by FileHelper.getFilePath.
                    bundle.putString("adapter","onGallerySelect");
                    bundle.putString("path",FileHelper.getFilePath(activity,data.getData()));
                    RssAppCallBack(bundle);
                    break;
                case 3://相册选择后切图
                    PhotoCut(data.getData());
                    break;
                case 8://切图
                    RssAppCallBack(new RssBundle("onPhotoCut").keyvalue("path", file_name).keyvalue("base64", GraphicHelper.toBase64(file_name)).getBundle());
                    break;
                case 9://拍照后切图
                    // The photo is reported first and then cropped if the file exists; the crop
                    // result returns under request 8.
                    File file = new File(file_name);
                    onTakePhotos();
                    if (file.exists()) {
                        PhotoCut(Uri.fromFile(file));
                    }
                    break;
                case 12://拍照后切图再上传
                    File cutuploadfile = new File(file_name);
                    if (cutuploadfile.exists()) {
                        PhotoCut(Uri.fromFile(cutuploadfile), "upload");
                    }
                    break;
                case 13://切图后上传
                    if (FileHelper.isFileExist(file_name)) {
                        FileUploadAsync h_file_upload_cup = new FileUploadAsync(this);
                        h_file_upload_cup.UpLoad(file_name);
                    }
                    break;
                case 14://相册选择后切图再上传
                    if (data != null) {
                        PhotoCut(data.getData(), "upload");
                    }
                    break;
                case 16://网页选择图片
                    try {
                        // Answers the page's file chooser. A null data answers null, and
                        // FileHelper.uploadVerify gates the pick. When width is above 0, a
                        // thumbnail of that width is saved as filepath/temp.jpg and that file is
                        // returned instead of the picked Uri.
                        if (uploadmessages == null) return;
                        if (data == null) uploadmessages.onReceiveValue(null);
                        else if (FileHelper.uploadVerify(this, data.getData())) {
                            int width = jsondict.getInt("width", 0);
                            if (width > 0) {
                                file_name = AppConfig.filepath + "temp.jpg";
                                GraphicHelper.save(GraphicHelper.Thumbnail(FileHelper.getFilePath(activity, data.getData()), width), file_name);
                                uploadmessages.onReceiveValue(new Uri[]{Uri.fromFile(new File(file_name))});
                            } else {
                                uploadmessages.onReceiveValue(new Uri[]{data.getData()});
                            }
                        }
                    } catch (Exception e2) {
                        uploadmessages.onReceiveValue(null);
                        jsAdapter.RssAppUpFileCallBack(new RssBundle().onError(e2).getBundle());
                    }
                    // Cleared after every path through this case, so the same callback is not
                    // answered again.
                    uploadmessages = null;
                    break;
                case 26:
                    if (uploadmessages != null) {
                        // Takes the chosen file from the path extra instead of the data Uri, and
                        // answers null when data is missing or uploadVerify rejects the path.
                        uploadmessages.onReceiveValue(
                                data == null || !FileHelper.uploadVerify(this, data.getStringExtra("path")) ? null : new Uri[]{Uri.fromFile(new File(data.getStringExtra("path")))}
                        );
                        uploadmessages = null;
                    }
                    break;
                case 20:
                    //发送文件
                    if (data != null) {
                        new FileUploadAsync(this).UpLoad(FileHelper.getFilePath(activity, data.getData()));
                    }
                    break;
                case 10://相册选择后压缩
                    if (data != null) {
                        new FileUploadAsync(this).Compress(FileHelper.getFilePath(activity, data.getData()));
                    }
                    break;
                case 50://扫码结果
                    bundle.putString("adapter", "onQRcodeDecode");
                    RssAppCallBack(bundle);
                    break;
                case 15://解析相册中的二维码
                    // Decodes the QR code in the picked image; its text comes back as qrcode under
                    // onQRcodeDecode.
                    RssAppCallBack(new RssBundle("onQRcodeDecode").keyvalue("qrcode", QRcodeHelper.decode(FileHelper.getFilePath(activity, data.getData()))).getBundle());
                    break;
                case 11101://QQ登录
                    new QQLogin(this).getUserInfo(bundle);
                    break;
                case 40:
                    bundle.putString("adapter", "onMapSelectPoint");
                    RssAppCallBack(bundle);
                    break;
                case 22://选择文件回调
                    if (uploadmessages == null) return;
                    // Returns the photo from TakePhotos with action webview to the page's file
                    // chooser, as the Uri that FileHelper.getUri gives for file_name.
                    uploadmessages.onReceiveValue(file_name == null ? null: new Uri[]{FileHelper.getUri(activity,file_name)});
                    uploadmessages = null;
                    break;
                case 21:
                    bundle.putString("adapter", "onClose");
                    RssAppCallBack(bundle);
                    break;
                case 25:
                    BlueTooth();
                    break;
                case 27:
                    LocationListener();
                    break;
                default:
                    // Codes with no case, such as 17, 23, 41, 72 and 85, forward the returned
                    // extras as they are.
                    RssAppCallBack(bundle);
                    break;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The activity class is read from action and defaults to com.obsalin.app.UnityPlayer. It is
     * started without waiting for a result, and only ClassNotFoundException is caught.
     */
    public void EasyAR() {
        try {
            Class<?> myclass = Class.forName(jsondict.getString("action", "com.obsalin.app.UnityPlayer"));

            Intent DetailIntent = new Intent(activity, myclass);
            DetailIntent.putExtras(jsondict);
            activity.startActivity(DetailIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts any activity named in action, passing all parameters as extras, with request code
     * requestcode (default 0). An empty action only shows a toast.
     */
    public void OpenAction(){
        try {
            String action = jsondict.getString("action", "");
            if (action.isEmpty()){
                Toast.makeText(activity,"请输入完整的类路劲",Toast.LENGTH_SHORT).show();
                return;
            }
            Class<?> myclass = Class.forName(action);
            Intent DetailIntent = new Intent(activity, myclass);
            DetailIntent.putExtras(jsondict);
            activity.startActivityForResult(DetailIntent, jsondict.getInt("requestcode", 0));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * type webshot captures the page with WebShot and prints that bitmap scaled to fit. Any other
     * type prints the WebView content through PrintManager with the UNKNOWN_PORTRAIT media size,
     * and the job name comes from workname.
     */
    public void Print() {
        switch(jsondict.getString("type", "")){
            case "webshot":
                WebShot();
                PrintHelper photoPrinter = new PrintHelper(jsAdapter.activity);
                photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.webshotpath);
                photoPrinter.printBitmap("droids.jpg - test print", bitmap);
                break;
            default:
                PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();

                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                builder.setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);
                ((PrintManager) activity.getSystemService(Context.PRINT_SERVICE)).print(jsondict.getString("workname","http://www.webapp.example/"), printDocumentAdapter, builder.build());
        }
    }

    public void FooterUp() {
        AppConfig.footerup=jsondict.getBoolean("up",false);
    }

    /**
     * Downloads url into cachepath under the base name of filename, or under the last URL segment
     * when filename is absent. getName keeps only the last path component, so dir/data.json
     * becomes data.json.
     */
    public void DataCache() throws Exception {
        FileDownHelper h_down_handler = new FileDownHelper(jsAdapter);
        String url=jsondict.getString("url");
        h_down_handler.downFile(url,AppConfig.cachepath+(jsondict.containsKey("filename")?new File(jsondict.getString("filename")).getName():url.substring(url.lastIndexOf("/") + 1)));
    }

    /**
     * notify defaults to 1 and is passed to the service as a boolean. action start, the default,
     * starts the service; any other value stops it.
     */
    public void BackService() {
        Intent intent = new Intent(activity, MusicPlayerBackGroundService.class);
        intent.putExtra("notify",jsondict.getInt("notify",1)==1);//开启音乐播放服务
        if (jsondict.getString("action","start").equals("start"))
            activity.startService(intent);
        else
            activity.stopService(intent);
    }

    /**
     * Reads cachepath/<base name of filename> as UTF-8 and joins its lines with no separator. A
     * missing file throws to factory, which prints the error.
     */
    public void ReadDataCache() throws Exception {
        String ReadData = "";
        File readfile = new File(AppConfig.cachepath+new File(jsondict.getString("filename")).getName());
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(readfile), "utf-8");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String lineText = null;
        while ((lineText = bufferedReader.readLine()) != null) {
            ReadData += lineText;
        }
        bufferedReader.close();
        // Without a type parameter, the text is wrapped as a JSON string literal. Backslashes are
        // escaped before quotes so the added escapes are not doubled: the content a"b becomes
        // "a\"b".
        if (!jsondict.containsKey("type")) ReadData = "\"" + ReadData.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        Bundle bundle=new Bundle();
        bundle.putString("adapter","onReadDataCache");
        bundle.putString("data", ReadData);
        RssAppCallBack(bundle);

    }

    /**
     * Runs only when PowerHelper.ReadWriteStorage() is true; permission code 7 re-runs it.
     */
    public void UpFile(){
        if (PowerHelper.ReadWriteStorage()) FileUploadAsync.Factory(this);
    }

    public void WebUpload(){
        RssChromeClient.adapterChrome.adapter(jsondict);
    }

    public void Login(){
        LoginHelper.factory(this).login();
    }

    /**
     * Reports under RssDownFile, as the boolean ch, whether cachepath holds the base name of
     * filename.
     */
    public void isCache(){
        RssAppDownFileCallBack(new RssBundle().keyvalue("ch",FileHelper.isFileExist(AppConfig.cachepath + new File(jsondict.getString("filename")).getName())).getBundle());
    }

    /**
     * Suppressed until Ready has run, so a page that has not finished setting up gets no onResume.
     * onPause has no such guard.
     */
    public void onResume(){
        if (isReady==false)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onResume");
        RssAppCallBack("JsAdapter", bundle);
    }

    public void onStart() {}

    public void onPause(){
        Bundle bundle = new Bundle();
        bundle.putString("adapter", "onPause");
        RssAppCallBack("JsAdapter", bundle);
    }

    public void onStop() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent){}

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Log.v("onSensorChanged","onSensorChanged");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        Log.v("onAccuracyChanged","onAccuracyChanged");
    }

    /**
     * webView is assigned before it is configured, and the JS interface named jsadapter is added
     * last, after RssWebConfig and threadQueue are set up. The static jsAdapter is overwritten
     * here, so the newest instance becomes the one reached through the class. The WebView
     * background is made fully transparent.
     */
    public JsAdapterHelper(Activity activity, RssWebView wv){
        this.webView=wv;
        this.jsAdapter=this;
        this.activity=activity;
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        new RssWebConfig(activity,wv,this);
        threadQueue.adapter=this;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        webView.addJavascriptInterface(this,"jsadapter");
    }

    /**
     * Loads url in a new RssWebView that is not attached to any layout and is configured by
     * AliAppConfig with this adapter.
     */
    @JavascriptInterface
    public void AliPay(){
        final RssWebView webView=new RssWebView(activity);
        new AliAppConfig(activity,webView,this);
        webView.loadUrl(jsondict.getString("url"));
    }

    /**
     * payV2 runs on its own thread and its result map is sent as onPay to module RssPay. paydata
     * is read from jsondict when the thread runs, so a factory call that arrives before that can
     * replace it.
     */
    @JavascriptInterface
    public void AliApp() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(jsondict.getString("paydata", ""), true);
                    jsAdapter.RssAppPayCallBack(new RssBundle().adapter("onPay").keyvalue(result).getBundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void AppReboot() {
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mStartActivity);
    }

    /**
     * Registers the app id and sends a PayReq built from the call's fields. packageValue is the
     * fixed Sign=WXPay, and every other field is copied from the parameter with the listed name.
     */
    public void WeiXinApp(){
        WeiXinPayAppID = jsondict.getString("appid");
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, WeiXinPayAppID);
        msgApi.registerApp(WeiXinPayAppID);
        PayReq payRequest = new PayReq();
        payRequest.appId = jsondict.getString("appid");
        payRequest.partnerId = jsondict.getString("mch_id");
        payRequest.prepayId= jsondict.getString("prepay_id");
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr= jsondict.getString("nonce_str");
        payRequest.timeStamp= jsondict.getString("timestamp");
        payRequest.sign = jsondict.getString("sign");
        msgApi.sendReq(payRequest);
    }

    /**
     * When package com.tencent.mm is installed, loads url with the referer header in an unattached
     * RssWebView set up by WeiXinPayWebConfig, then returns. When the package is missing or the
     * load throws, a failure toast is shown.
     */
    public void WeiXinPay(){
        if (AppIsSetup("com.tencent.mm")) {
            try {
                final RssWebView webView=new RssWebView(activity);
                new WeiXinPayWebConfig(activity,webView,this);
                final HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("referer", jsondict.getString("referer"));
                webView.loadUrl(jsondict.getString("url"), extraHeaders);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(activity,"支付失败，微信没有安装！",Toast.LENGTH_LONG).show();
    }

    public void Share(){
        ShareHelper shareHelper = ShareHelper.factory(this);
        shareHelper.Share();
    }

    /**
     * The module class must expose a public field named jsondict; otherwise getField throws and
     * the calling method prints the error.
     */
    private void ModuleAdapter() throws Exception {
        if (amapmodule==null) {
            amapmodule = Class.forName("com.obsalin.amap.ModuleAdapter");
            Constructor constructor = amapmodule.getConstructor(JsAdapterHelper.class);
            amapentity = constructor.newInstance(this);
        }
        // factory() makes a new jsondict for every call: hand the module the current one
        amapmodule.getField("jsondict").set(amapentity, jsondict);
    }

    /**
     * Runs only when PowerHelper.MapNavi() is true; permission code 15 re-runs it.
     */
    public void MapNavi(){
        if (PowerHelper.MapNavi()) {
            try {
                ModuleAdapter();
                Method method = amapmodule.getDeclaredMethod("MapNavi", Bundle.class);
                method.invoke(amapentity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like ComputeDistance and RouteDistance, this passes the current parameters to the amap
     * module method of the same name, without a PowerHelper check.
     */
    public void MapNavAutoMode(){
        try {
            ModuleAdapter();
            Method method = amapmodule.getDeclaredMethod("MapNavAutoMode", Bundle.class);
            method.invoke(amapentity, jsondict);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ComputeDistance(){
        try {
            ModuleAdapter();
            Method method = amapmodule.getDeclaredMethod("ComputeDistance", Bundle.class);
            method.invoke(amapentity, jsondict);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RouteDistance() throws Exception{
        try {
            ModuleAdapter();
            Method method = amapmodule.getDeclaredMethod("RouteDistance", Bundle.class);
            method.invoke(amapentity, jsondict);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to turn GPS on first if it is off. It then uses the amap module when provider is amap,
     * the default, and LocationHelper for any other provider. Permission code 6 and result code 27
     * re-run this method.
     */
    public void LocationListener(){
        if (PowerHelper.LocationListener()) {
            try {
                if (!GpsHelper.isopen(activity)) {
                    GpsHelper.opengps(activity);
                }
                if (jsondict.getString("provider","amap").equals("amap")) {
                    ModuleAdapter();
                    Method method = amapmodule.getDeclaredMethod("LocationListener", Bundle.class);
                    method.invoke(amapentity, jsondict);
                }else{
                    LocationHelper.factory(jsAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * state defaults to true, which keeps the screen on; false clears the flag.
     */
    public void KeepScreenBright(){
        if (jsondict.getBoolean("state", true)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * On API 21 and above, the layout extends under a black status bar. On API 19 and 20, the
     * translucent-status flag is set on the window attributes object.
     */
    public void SetStatusBar() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.setStatusBarColor(Color.BLACK);//设置状态栏颜色为黑色
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        // On API 23 and above, this call replaces the visibility flags set above with a fullscreen
        // layout plus a light status bar, which drops LAYOUT_STABLE; the black status bar color
        // stays.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Clears the WebView cache, then deletes and recreates the cachepath folder so later writes
     * there, such as callback dumps and DataCache files, still have a directory.
     */
    public void ClearCache() {
        webView.clearCache(true);
        FileHelper.deleteDir(AppConfig.cachepath);
        new File(AppConfig.cachepath).mkdirs();
        RssAppCallBack(new RssBundle("onClearCache").getBundle());
    }

    public void ClearHistory() {
        this.webView.clearHistory();
    }

    /**
     * Copies the current layout params and sets a 300-pixel bottom margin; the other three margins
     * become 0.
     */
    public void ResetLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(webView.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 300);
        webView.setLayoutParams(layoutParams);
    }

    /**
     * Requires a non-empty base64 value. The decoded image is saved as filepath/temp.jpg and sent
     * to the crop screen, whose result arrives as onPhotoCut.
     */
    public void Base64Image() throws Exception {
        String base64 = jsondict.getString("base64","");
        if (base64.isEmpty()){
            Toast.makeText(activity, "参数值不能为空", Toast.LENGTH_LONG).show();
            return ;
        }
        // Accepts plain base64 or a data URI. When a comma appears after position 0, the second
        // comma-separated part is decoded, so data:image/png;base64,<payload> decodes <payload>.
        byte[] decodedString = Base64.decode(base64.indexOf(",")>0?base64.split(",")[1]:base64, Base64.DEFAULT);
        file_name = AppConfig.filepath + "temp.jpg";
        File file = new File(file_name);
        GraphicHelper.save(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length), file_name);
        PhotoCut(Uri.fromFile(file));
    }

    /**
     * When the file from FileDownHelper.cachefile(url) already exists, opens the PDF viewer under
     * request 85. Otherwise it only starts the download and does not open the viewer.
     */
    public void PdfReader() {
        try {

        String url=jsondict.getString("url");
        //文件已下载则打开视图，否则先下载
        File file=new File(FileDownHelper.cachefile(url));
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setClass(activity, com.obsalin.pdf.PdfReader.class);
            intent.putExtra("json", new RssBundle().keyvalue("path", file.getPath()).toJson());
            activity.startActivityForResult(intent, 85);
        }else{
            FileDownHelper down = new FileDownHelper(this);
            down.downFile(url);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops everything before the first { and then that brace itself, so cb({"a":1}) becomes
     * "a":1}).
     */
    private String JsonJoin(String data) {
        return data.replaceFirst("^[^{]+", "").substring(1);
    }

    public boolean onBackKeyDown(int keyCode) {
        //导航视图打开时先关闭导航
        if (((RelativeLayout) activity.findViewById(R.id.amap_navi_view_wrap)).getVisibility() == View.VISIBLE) {
            try {
                ModuleAdapter();
                Method method = amapmodule.getDeclaredMethod("MapNaviClose", Bundle.class);
                method.invoke(amapentity, jsondict);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // backhandler runs at most once and does not stop the checks that follow.
        if (backhandler != null) {
            backhandler.run();
            backhandler = null;
        }
        if (videoLandscape) {
            videoLandscape = false;
            return false;
        }
        if (webView == null) {
            return true;
        }
        // For local pages, the page is told through onRollBack. The key counts as handled only
        // while WebView history remains, even though no goBack is done here.
        if (webView.getUrl().startsWith("file://")) {
            RollBack();
            return !webView.canGoBack();
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * Fingerprints the first signing certificate: MD5 and SHA1 of its encoded bytes as
     * colon-separated uppercase hex, plus the certificate's signature algorithm and subject. On
     * any failure, the event is still sent with only adapter set.
     */
    @JavascriptInterface
    public void GetPackageSign() {
        Bundle bundle=new Bundle();
        bundle.putString("adapter", "onGetPackageSign");

        //读取本应用签名证书信息
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(packageInfo.signatures[0].toByteArray());
            String MD5String =  toHexString(md.digest());
            md=MessageDigest.getInstance("SHA1");
            md.update(packageInfo.signatures[0].toByteArray());
            String SHA1String =  toHexString(md.digest());
            ByteArrayInputStream cerStream = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(cerStream);
            String sigAlgName = cert.getSigAlgName();
            String subjectDN =  cert.getSubjectDN().toString();
            cerStream.close();
            bundle.putString("md5",MD5String);
            bundle.putString("SHA1",SHA1String);
            bundle.putString("sigAlgName",sigAlgName);
            bundle.putString("subjectDN",subjectDN);
            bundle.putString("SHA1",SHA1String);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RssAppCallBack(bundle);
    }

    /**
     * Writes two uppercase hex digits per byte, joined by colons, so {0x0A, 0xFF} gives 0A:FF. An
     * empty array gives an empty string.
     */
    private String toHexString(byte[] block) {
        StringBuffer buf = new StringBuffer();
        int len = block.length;
        for (int i = 0; i < len; i++) {
            byte2hex(block[i], buf);
            if (i < len-1) {
                buf.append(":");
            }
        }
        return buf.toString();
    }

    /**
     * Masking before the shift handles negative bytes: 0xFF is -1 as a byte, -1 & 0xf0 = 0xF0, and
     * shifting that right by 4 gives 15, so both digits are F.
     */
    private void byte2hex(byte b, StringBuffer buf) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int high = ((b & 0xf0) >> 4);
        int low = (b & 0x0f);
        buf.append(hexChars[high]);
        buf.append(hexChars[low]);
    }

    //供js调用的入口：按adapter名反射调用同名方法
    @JavascriptInterface
    public void factory(final String json){
        // Returns at once and posts the work to handler. A call such as
        // {"adapter":"ToastShow","message":"hi"} becomes jsondict {adapter, message,
        // transmarker=""} and runs ToastShow. An unknown name shows a toast, and exceptions thrown
        // by the invoked method arrive wrapped and are printed.
        Log.v("factory",json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject dict = new JSONObject(json);
                    // transmarker is always present in jsondict, as an empty string when the page
                    // sent none.
                    if (!dict.has("transmarker"))
                        dict.put("transmarker", "");
                    jsondict = new RssBundle().keyvalue(dict).getBundle();
                    // Points the static reference at this instance before invoking, so code that
                    // reaches the adapter through the class sees the instance handling this call.
                    jsAdapter = JsAdapterHelper.this;
                    Method[] methods = JsAdapterHelper.jsAdapter.getClass().getMethods();
                    String adapter = dict.getString("adapter");
                    for (Method i : methods) {
                        // Only public, parameterless methods declared in this class match.
                        // Overloads that take arguments, such as PhotoCut(Uri), and inherited
                        // Object methods are skipped, and the first match wins.
                        if (i.getName().equals(adapter) && i.getParameterTypes().length == 0 && i.getDeclaringClass() == JsAdapterHelper.class) {
                            i.invoke(JsAdapterHelper.jsAdapter);
                            return;
                        }
                    }
                    Toast.makeText(activity, adapter + "方法不存在", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
