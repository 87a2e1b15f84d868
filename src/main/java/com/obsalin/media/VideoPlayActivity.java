/*
 * Plays a video from the URL in the "url" extra in a VideoView with standard media controls,
 * showing a loading spinner until the player is prepared. Tapping the video or its frame toggles
 * the controls, and releasing any key except volume up stops playback and closes the screen. A
 * playback error shows a message and closes the screen as well.
 */
package com.obsalin.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.obsalin.R;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        View.OnTouchListener, MediaPlayer.OnErrorListener {

    ProgressDialog dialog;
    private VideoView videoView;
    private MediaController mediaController;
    private RelativeLayout videoViewWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Bundle bundle = getIntent().getExtras();
        // Only the key's presence counts; its value is never read.
        if (bundle.containsKey("rotate")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("视频加载中");
        // The spinner stays up until onPrepared or onError dismisses it.
        dialog.show();
        mediaController = new MediaController(this);
        videoViewWrap = (RelativeLayout) findViewById(R.id.videoViewWrap);
        videoViewWrap.setOnTouchListener(this);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // Both the wrapper and the video route touches to onTouch, so taps anywhere toggle the
        // controls.
        videoView.setOnTouchListener(this);


        String uri = bundle.getString("url");
        videoView.setVideoURI(Uri.parse(uri));
        // VideoView begins playing once the media has been prepared.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onKeyDown(int KeyCode, KeyEvent keyevent) {
        return super.onKeyDown(KeyCode, keyevent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.v("onKeyUp",keyCode+"");
        // Back, volume down and every other key except volume up stop playback and finish on
        // release.
        if(keyCode!=KeyEvent.KEYCODE_VOLUME_UP) {
            videoView.stopPlayback();
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        dialog.hide();
        dialog.dismiss();

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }
                break;
            default:
                break;
        }
        // Returning true also consumes ACTION_DOWN, which is needed for this listener to receive
        // the matching ACTION_UP.
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returns true: the error is handled here, so VideoView shows no alert of its own on the
        // finishing screen.
        Toast.makeText(this,"加载视频失败，请检查视频资源是否存在。",Toast.LENGTH_LONG).show();
        dialog.dismiss();
        finish();
        return true;
    }
}
