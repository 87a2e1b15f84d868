/*
 * Records a short video from the device camera into a cache file, plays it back on the same
 * surface, and hands it on for upload or back to the caller. onCreate copies the launching
 * intent's extras into jsondict, and the record, camera and upload code all read their options
 * from it afterwards. The surface callback opens the camera and starts the preview through
 * CameraSelect. The record button builds a MediaRecorder on the unlocked camera while a
 * once-a-second Timer counts down the time limit, and VideoRecordStop ends the recording, saves a
 * thumbnail and enables upload. Camera preview, recorder and player share one SurfaceHolder, so
 * the camera is released before playback and reopened before the next recording.
 */
package com.obsalin.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.core.GraphicHelper;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.net.FileUploadAsync;
import com.obsalin.net.NetHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener,MediaRecorder.OnInfoListener{
    /**
     * Index of the camera in use, 0 or 1; CameraSelect flips it when switching and sets it back to
     * 0 otherwise.
     */
    private int CameraNumber = 0;
    private ImageView recordVideoBtn;
    private ImageView cameraSwitchBtn;
    private ImageView videoUploadBtn;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView videorecordpaybtn;
    /**
     * Seconds left in the current countdown; it is reset from "time" before each recording and
     * lowered by one on each timer tick.
     */
    private int maxduration;
    private SurfaceView surfaceView; //声明SurfaceView对象
    private SurfaceHolder surfaceHolder;
    private RelativeLayout surfacePicker;
    /**
     * Non-null only while a recording runs; the record button checks it to decide between starting
     * and stopping.
     */
    MediaRecorder recorder;
    private Camera camera;
    /**
     * Preview size chosen by CameraSelect; the recorder reuses it as the video size, so the file
     * matches the preview.
     */
    Camera.Size preSize;
    /**
     * The launching intent's extras, changed in place: "time" gets its default here, and "native"
     * and "path" are added before an upload.
     */
    Bundle jsondict;
    /**
     * Built with the activity on the main thread, so the runnables posted to it from timer and
     * player callbacks run there.
     */
    private Handler handler = new Handler();
    private Timer timer = new Timer();
    private int rate=1;
    /**
     * Output path for every recording; each new recording overwrites the same file.
     */
    private String file_name;
    /**
     * Non-null only during playback; the completion listener clears it, and the record button
     * refuses to start while it plays.
     */
    MediaPlayerExtend mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        try {
            Intent intent = getIntent();
            file_name = AppConfig.cachepath + "uploadrecord.mp4";
            // When launched with the "webview" extra the result is set up front, so the caller
            // receives the path with result code 26 however the screen is left.
            if (intent.getBooleanExtra("webview", false)) {
                file_name = AppConfig.cachepath + "webuploadrecord.mp4";
                Intent resultIntent = new Intent();
                resultIntent.putExtra("path", file_name);
                setResult(26, resultIntent);
            }
            jsondict = intent.getExtras();
            // Writes the limit back so that later getInt("time") calls without a default see 10
            // seconds when the caller gave none.
            jsondict.putInt("time", jsondict.getInt("time", 10));
            rate=jsondict.getInt("rate",1);
            surfacePicker = (RelativeLayout) findViewById(R.id.surfacePicker);
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.setKeepScreenOn(true);
            // The preview is not started here; surfaceChanged calls CameraSelect once the surface
            // has a size.
            surfaceHolder.addCallback(this);




            progressBar = (ProgressBar) findViewById(R.id.vedioRecordProgressBar);
            progressText = (TextView) findViewById(R.id.vedioRecordProgressText);
            videorecordpaybtn = (ImageView) findViewById(R.id.vedioRecordPlayBtn);
            videorecordpaybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The player draws on the same surface as the camera preview, so the
                        // camera is stopped and released first; the record button reopens it.
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        videorecordpaybtn.setVisibility(View.GONE);
                        mediaPlayer = new MediaPlayerExtend();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                return false;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaplayer) {
                            }
                        });
                        mediaPlayer.setOnTimeUpdate(new OnTimeUpdate() {
                            @Override
                            public void Timeupdate() {
                                // The maximum is the duration in whole seconds, and the position
                                // is rounded to the nearest second: 2499 ms gives 2, 2500 ms gives
                                // 3.
                                progressBar.setMax((mediaPlayer.getDuration()) / 1000);
                                progressBar.setProgress((mediaPlayer.getCurrentPosition() + 500) / 1000);
                                // The text is set through the handler so it changes on the main
                                // thread, with progress and maximum read from the bar just set.
                                handler.post(new Runnable() {
                                    public void run() {
                                        progressText.setText(progressBar.getProgress() + "/" + progressBar.getMax());
                                    }
                                });
                            }
                        });
                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                return false;
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Shows the play button again and drops the player, so a later
                                // press on record is no longer blocked.
                                videorecordpaybtn.setVisibility(View.VISIBLE);
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        });
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.setDataSource(file_name);
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            recordVideoBtn = (ImageView) findViewById(R.id.recordVideoBtn);
            cameraSwitchBtn = (ImageView) findViewById(R.id.CameraSwitchBtn);
            videoUploadBtn = (ImageView) findViewById(R.id.vedioUploadBtn);
            cameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true makes CameraSelect flip to the other camera when there are two.
                    CameraSelect(true);
                }
            });
            videoUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path is stored in jsondict here because UpLoadFile reads it from there
                    // and refuses to upload without it.
                    jsondict.putBoolean("native", true);
                    jsondict.putString("path", file_name);
                    AppConfig.Toast(RecordVideoActivity.this, "文件上传中");
                    UpLoadFile();
                }
            });
            recordVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            AppConfig.Toast(RecordVideoActivity.this, "请在播放完毕后操作！");
                            return;
                        }
                        // After playback the camera was released; CameraSelect(false) opens camera
                        // 0 again, whichever camera was selected before.
                        if (camera==null ){
                            CameraSelect(false);
                        }
                        videorecordpaybtn.setVisibility(View.GONE);
                        recordVideoBtn.setImageResource(R.mipmap.vedio_record_stop);
                        // No recorder means this press starts a recording; with one running, the
                        // press goes to the else branch and stops it.
                        if (recorder == null) {
                            cameraSwitchBtn.setEnabled(false);
                            videoUploadBtn.setEnabled(false);
                            videoUploadBtn.setAlpha(0.2f);
                            cameraSwitchBtn.setAlpha(0.2f);
                            // The countdown starts from the full limit on every recording, not
                            // from what a previous one left.
                            maxduration=jsondict.getInt("time");
                            progressBar.setMax(maxduration);
                            progressBar.setProgress(maxduration);
                            progressText.setText("" + maxduration);

                            recorder = new MediaRecorder();
                            // reset comes first: it would clear the camera and orientation hint.
                            recorder.reset();
                            // The camera must be unlocked before MediaRecorder can take it over
                            // for capture.
                            camera.unlock();
                            recorder.setCamera(camera);
                            recorder.setOrientationHint(90);
                            recorder.setPreviewDisplay(surfaceHolder.getSurface());
                            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setVideoSize(preSize.width,preSize.height);
                            // The "bitrate" extra is in units of 1024*1024 bits per second; the
                            // default 1 gives 1048576.
                            recorder.setVideoEncodingBitRate(jsondict.getInt("bitrate",1)*1024*1024); // 设置比特率
                            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            recorder.setOutputFile(file_name);
                            recorder.setOnInfoListener(RecordVideoActivity.this);
                            recorder.setOnErrorListener(RecordVideoActivity.this);
                            recorder.prepare();

                            recorder.start();
                            // A Timer cannot be reused after cancel, so each recording gets a new
                            // one; the one it replaces is ended first.
                            timer.cancel();
                            timer=new Timer();
                            // First tick after one second, then every second; with a limit of 10
                            // the count reaches 0 on the tenth tick and the stop is posted on the
                            // eleventh, about 11 seconds in.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    if (maxduration <= 0) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                VideoRecordStop();
                                            }
                                        });
                                        // Cancels both the task and its timer so no further ticks
                                        // run once the stop is posted.
                                        cancel();
                                        timer.cancel();
                                    } else {
                                        maxduration = maxduration - 1;
                                        progressBar.setProgress(maxduration);
                                        handler.post(new Runnable() {
                                            public void run() {
                                                progressText.setText("" + maxduration);
                                            }
                                        });
                                    }
                                }
                            }, 1000, 1000);
                        } else {
                            // A press while recording stops at once, before the countdown ends.
                            VideoRecordStop();
                        }
                    } catch (Exception e) {
                        Toast.makeText(JsAdapterHelper.jsAdapter.activity, "视频录制出错：" + e.getMessage(), Toast.LENGTH_LONG).show();
                        // Any failure in setup clears the recorder through VideoRecordStop, so the
                        // next press starts afresh.
                        VideoRecordStop();
                        e.printStackTrace();
                    }
                }
            });
            videorecordpaybtn.setVisibility(View.GONE);
            //初始化时间
            maxduration = jsondict.getInt("time");
            progressBar.setMax(maxduration);
            progressBar.setProgress(maxduration);
            progressText.setText("" + maxduration);
            recordVideoBtn.setImageResource(R.mipmap.vedio_record_btn);
            recordVideoBtn.setTag("record");
            recordVideoBtn.setEnabled(true);
            recordVideoBtn.setAlpha(1.0f);
            cameraSwitchBtn.setEnabled(true);
            cameraSwitchBtn.setAlpha(1.0f);
            // Upload stays disabled until a first recording has been stopped.
            videoUploadBtn.setEnabled(false);
            videoUploadBtn.setAlpha(0.2f);
        } catch (Exception e) {
            Toast.makeText(JsAdapterHelper.jsAdapter.activity, "视频录制出错：" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Opens the camera, picks a preview size from the "width" extra and the display size, and
     * starts the preview on the shared surface. With true it releases the current camera and opens
     * the other one; with false it opens camera 0 only when none is open and otherwise restarts
     * the preview of the one already held. Any exception is caught and ignored, so a failed open
     * leaves camera as it was.
     */
    public void CameraSelect(boolean changeSelect) {
        try {
            // 切换前后摄像头
            int cameraIndex=0;

            // With two or more cameras this alternates 0, 1, 0; with one camera, or when false is
            // passed, the index stays 0.
            if(changeSelect && Camera.getNumberOfCameras()>1 && CameraNumber==0){
                cameraIndex = 1;
            }
            CameraNumber=cameraIndex;
            if(changeSelect && camera != null){
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            if (camera == null) {
                camera = Camera.open(cameraIndex);
            }
            Display disp = this.getWindowManager().getDefaultDisplay();
            Camera.Parameters params = camera.getParameters();
            // The display size is passed in portrait order, and the "width" extra defaults to 240.
            preSize=getCloselyPreSize(disp.getWidth(),
                    disp.getHeight(),params.getSupportedPreviewSizes(),jsondict.getInt("width",240));
            params.setPreviewSize(preSize.width,preSize.height);
            // Continuous video focus is set only when the camera lists it.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                //设置连续对焦模式
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);
            camera.setPreviewDisplay(surfaceHolder);
            // The preview is turned by 90 degrees to match the orientation hint the recorder uses.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first size in the camera's list whose width is at most RecordWidth or whose
     * height is at most RecordWidth scaled by the surface's height-to-width ratio, so the list's
     * order decides the choice. Example: surface 1080x1920, RecordWidth 240: ReqTmpWidth is
     * 240/1080*1920, truncated to 426; 1920x1080 and 640x480 fail both tests, and 320x240 passes
     * since 240 is at most 426.
     */
    public Camera.Size getCloselyPreSize(
            int surfaceWidth, int surfaceHeight,
            List<Camera.Size> preSizeList,int RecordWidth) {
        int minWidth=RecordWidth;
        int ReqTmpWidth;
        int ReqTmpHeight;

        ReqTmpWidth = (int)(minWidth*1.0/surfaceWidth*surfaceHeight);
        ReqTmpHeight = minWidth;

        // 取第一个宽或高不超过录制尺寸的预览尺寸
        for(Camera.Size size : preSizeList) {
            if((size.width <= ReqTmpHeight) || (size.height <= ReqTmpWidth)) {
                return size;
            }
        }

        // If no size passes, the first listed size is used; an empty list throws here.
        return preSizeList.get(0);
    }

    /**
     * Ends a recording and readies the screen for playback, re-recording or upload. The button
     * state changes even when nothing is recording; the timer, recorder and thumbnail steps run
     * only when a recorder exists.
     */
    public void VideoRecordStop() {
        try {
            videorecordpaybtn.setVisibility(View.VISIBLE);
            recordVideoBtn.setImageResource(R.mipmap.vedio_record_reset);
            cameraSwitchBtn.setEnabled(true);
            videoUploadBtn.setEnabled(true);
            videoUploadBtn.setAlpha(1.0f);
            cameraSwitchBtn.setAlpha(1.0f);
            if(recorder ==null) return;
            timer.cancel();
            // A recorder whose setup failed throws on stop; it is released and dropped all the same.
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder=null;
            }
            // The thumbnail is taken only after the recorder has been stopped and released, so the
            // file is complete.
            getVideoThumb();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the camera and any running recorder. Unlike VideoRecordStop it makes no thumbnail and
     * changes no button state, and a recorder stop failure is not caught here.
     */
    void releaseCameraAndRecorder() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (recorder!=null){
            recorder.stop();
            recorder.release();
            recorder=null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, releases the camera before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) releaseCameraAndRecorder();
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Checks that the recorded file exists and is not empty, then ends the screen in one of three
     * ways: web mode just finishes, since onCreate already set the result; with the "close" extra
     * the path, duration and filesize go to the web adapter's callback; otherwise jsondict is
     * given to the adapter and FileUploadAsync starts the upload.
     */
    public void UpLoadFile() {
        // With no network the upload is dropped without a message.
        if (!NetHelper.isNetworkConnected(this)) {
            return;
        }
        // "path" is put in jsondict only by the upload button, so this guards against a call made
        // before that.
        if (!jsondict.containsKey("path")) {
            AppConfig.Toast(RecordVideoActivity.this, "没有可上传的文件");
            return;
        }
        File uploadFile = new File(jsondict.getString("path"));

        if (!uploadFile.exists() || uploadFile.length() <= 0) {
            AppConfig.Toast(RecordVideoActivity.this, "没有可上传的文件");
            return;
        }
        // The buttons are locked only once the file goes; a refused upload leaves them usable.
        recordVideoBtn.setEnabled(false);
        videoUploadBtn.setEnabled(false);
        videoUploadBtn.setAlpha(0.2f);
        recordVideoBtn.setAlpha(0.2f);
        // True only for the web-mode file name set in onCreate.
        if (file_name.lastIndexOf("webuploadrecord.mp4") > 0) {
            releaseCameraAndRecorder();
            finish();
            return;
        }
        if (jsondict.getBoolean("close", false)) {
            // "duration" and "filesize" are read with getInt, so they are 0 unless the caller's
            // extras supplied them.
            JsAdapterHelper.jsAdapter.RssAppRecordCallBack(new RssBundle().onUpload().keyvalue("path", jsondict.getString("path"))
                    .keyvalue("duration", jsondict.getInt("duration"))
                    .keyvalue("filesize", jsondict.getInt("filesize"))
                    .getBundle());
            releaseCameraAndRecorder();
            finish();
        } else {
            // FileUploadAsync works through the adapter, so the adapter is given this screen's
            // options before the upload starts.
            JsAdapterHelper.jsAdapter.jsondict = jsondict;
            new FileUploadAsync(JsAdapterHelper.jsAdapter).UpLoad();
        }
    }

    /**
     * Takes the sync frame closest to 2,000,000 microseconds, that is 2 seconds in, and saves it
     * as videothumb.jpg in the cache folder, overwriting the last one.
     */
    public void getVideoThumb() throws IOException {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(file_name);
        Bitmap bitmap = media.getFrameAtTime(2000000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        media.release();
        GraphicHelper.save(bitmap, AppConfig.cachepath + "videothumb.jpg");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs each time the surface gets a size, which opens camera 0 on first show and restarts
        // the preview of an open camera on later changes.
        CameraSelect(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The screen leaves the foreground: the recording ends and the camera is freed for other
        // apps; surfaceChanged opens it again when the screen comes back.
        if (recorder != null) VideoRecordStop();
        // By this point VideoRecordStop has already cleared the recorder, so only the camera is
        // released here.
        releaseCameraAndRecorder();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Handled like a press on stop: the recording ends and the thumbnail is saved.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            VideoRecordStop();
        }


    }


}
