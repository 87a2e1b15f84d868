/*
 * Hosts a web view and hands most lifecycle, permission, activity-result, new-intent and back-key
 * events to a JsAdapterHelper created in onCreate. onCreate must assign the web view and the
 * helper before it replays the launch intent through onNewIntent, because every override here
 * reaches into the helper. The push SDK gets its own resume and pause calls next to the helper's.
 */
package com.obsalin.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.obsalin.R;
import com.obsalin.webview.RssWebView;

public class ObsaLinActivity extends AppCompatActivity {

    public RssWebView webView= null;
    JsAdapterHelper jsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform only accepts window feature requests before setContentView, so this call
        // has to stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout shrinks when the soft keyboard opens, and the keyboard stays hidden when the
        // activity first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_obsalin_webview);
        ReLayoutView.assistActivity(this);
        AppConfig.Init(this);
        webView = findViewById(R.id.rsseasywebview);
        // The helper is built after findViewById, so it receives the inflated web view and not
        // null; its surfaceView is set right after construction.
        jsAdapter = new JsAdapterHelper(this,webView);
        jsAdapter.surfaceView = (SurfaceView) findViewById(R.id.rsseasysurfaceview);
        // The launch intent goes through the same path as later intents, so a push message that
        // started the app is delivered like one that arrives while it runs.
        onNewIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsAdapter.onRequestPermissionsResult(requestCode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getStringExtra returns null when the intent has no "pushmessage" extra, and PushMessage
        // is still called in that case.
        jsAdapter.pushmessage = intent.getStringExtra("pushmessage");
        jsAdapter.PushMessage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        jsAdapter.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are process-wide, so resuming them here restarts JavaScript timers for
        // the page.
        webView.resumeTimers();
        jsAdapter.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        jsAdapter.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jsAdapter.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsAdapter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsAdapter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper decides on back presses: when it returns false, the event is consumed and the
        // activity stays; when it returns true, handling continues below.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (!jsAdapter.onBackKeyDown(keyCode))
               return true;
        if(exitToast(keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This hook can be overridden by subclasses; it returns false here, so onKeyDown never stops
     * at it.
     */
    public boolean exitToast(int keyCode){
        return false;
    }
}
