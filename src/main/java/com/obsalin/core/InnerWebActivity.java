/*
 * Shows a single URL in an RssWebView under a colored title bar with a close button, all
 * configured from Intent extras. onCreate reads url, bgcolor, textcolor, titletext and closebtn,
 * then hands the view to InnerWebConfig before loading. The lifecycle callbacks forward pause,
 * resume and destroy to the web view, and Back walks web history before leaving the activity.
 */
package com.obsalin.core;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obsalin.R;
import com.obsalin.webview.InnerWebConfig;
import com.obsalin.webview.RssWebView;

/**
 * 应用内嵌WEB-PAGE页面容器
 */
public class InnerWebActivity extends AppCompatActivity {

    RssWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉NoActionBar的title
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_inner_web);
        // Needs the content view already set, since ReLayoutView reads the first child of
        // android.R.id.content.
        ReLayoutView.assistActivity(this);
        Bundle bundle = getIntent().getExtras();

        String url= bundle.getString("url","");
        if(url.isEmpty()){
            Toast.makeText(this,"url参数值不能为空",Toast.LENGTH_LONG).show();
            finish();
        }
        // Color.parseColor throws IllegalArgumentException on an unparsable string; the defaults
        // give a black bar with white text.
        String bgcolor = bundle.getString("bgcolor","#000000");
        String textcolor = bundle.getString("textcolor","#ffffff");

        ((LinearLayout)findViewById(R.id.innerwebviewstatusbar)).setBackgroundColor(Color.parseColor(bgcolor));
        ((LinearLayout)findViewById(R.id.innerwebviewtitlebar)).setBackgroundColor(Color.parseColor(bgcolor));
        TextView textView = findViewById(R.id.innerwebviewtitle);
        textView.setTextColor(Color.parseColor(textcolor));
        textView.setText(bundle.getString("titletext",""));

        ImageView imageView = findViewById(R.id.innerwebviewclosebtn);
        String closebtn = bundle.getString("closebtn","");
        // closebtn names a file under the packaged assets/ folder, read through the class loader;
        // when it is empty the layout's own image stays.
        if (!closebtn.isEmpty()) imageView.setImageBitmap(BitmapFactory.decodeStream(getClass().getClassLoader().getResourceAsStream("assets/" + closebtn)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = findViewById(R.id.innerwebview);
        // Settings are applied to the view before loadUrl runs.
        new InnerWebConfig(this,webView);
        webView.loadUrl(url);
    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCode, KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through page history, and only leaves the activity when none is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers is process-wide across all WebViews, so it is paired with resumeTimers in
        // onResume.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy and then dropped, so the view no longer holds its
        // resources.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
