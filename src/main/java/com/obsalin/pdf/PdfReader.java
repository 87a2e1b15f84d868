package com.obsalin.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obsalin.R;

import java.io.File;

import org.json.JSONObject;

public class PdfReader extends Activity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pdf_reader);
        try {
            // The "json" extra must hold an object with a "path" key; if that file is missing, a
            // notice is shown and the activity closes.
            JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
            if(!new File(json.getString("path")).exists()) {
                Toast.makeText(this, "文件不存在，打开失败", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } catch (Exception e) {
            // A missing or malformed extra, or an absent "path" key, shows the same notice and
            // closes too.
            e.printStackTrace();
            Toast.makeText(this, "文件不存在，打开失败", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.v("onKeyDown", "" + keyCode);
        // Returning true consumes volume-up, so it does nothing while this screen is shown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
