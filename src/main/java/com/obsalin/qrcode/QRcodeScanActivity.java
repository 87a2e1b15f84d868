/*
 * A full-screen camera scanner that reads QR codes from live preview frames and returns the text
 * to the activity that started it. The surface callbacks own the camera: surfaceChanged opens it
 * on first use and configures the preview size, focus and a 200x200 crop rectangle, and
 * surfaceDestroyed releases it. Each frame reaches onPreviewFrame, which encodes only the crop as
 * JPEG, decodes that to a Bitmap and passes it to QRcodeHelper. The first nonempty result stops
 * the preview, beeps, vibrates, stores the text under "qrcode" with result code 50 and finishes.
 * Frames read scanarea, which is set in surfaceChanged before the preview starts.
 */
package com.obsalin.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.media.MusicPlay;

import java.io.ByteArrayOutputStream;

public class QRcodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Measured in preview-frame pixels, not screen pixels, because compressToJpeg crops the raw
     * frame with it.
     */
    Rect scanarea;
    LinearLayout qrcodescanarealayout;
    /**
     * The same intent is set as the result in onCreate and again after a successful scan, so the
     * "qrcode" extra is only present when a code was read.
     */
    Intent resultintent=new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        qrcodescanarealayout=(LinearLayout) findViewById(R.id.qrcodescanarea);

        DisplayMetrics dm = AppConfig.displayMetrics(this);

        surfaceView = (SurfaceView) this.findViewById(R.id.qrcodeSurfaceView);
        RelativeLayout.LayoutParams surfaceviewparams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // The layout params are read and set back unchanged.
        surfaceView.setLayoutParams(surfaceviewparams);

        surfaceHolder = surfaceView.getHolder( );
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 分辨率与屏幕一致
        surfaceHolder.setFixedSize(dm.widthPixels,dm.heightPixels);
        surfaceHolder.addCallback(this);

        Bundle bundel=getIntent( ).getExtras( );
        // An optional "desc" extra replaces the prompt text on the scan screen.
        if(bundel != null && bundel.containsKey("desc")) {
            TextView qrcode_scan_desc=(TextView) findViewById(R.id.qrcode_scan_desc);
            qrcode_scan_desc.setText(bundel.getString("desc"));
        }

        // Setting result 50 here means backing out without a scan still returns 50, but with no
        // "qrcode" extra.
        setResult(50,resultintent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // surfaceChanged can run more than once. The camera with id 0 is opened only the first
            // time, and later calls reconfigure the same instance.
            if(null==camera){
                camera = Camera.open(0);
            }
            // 预览中不能改参数：再次变化时先停止预览
            camera.stopPreview();

            Camera.Parameters parameters = camera.getParameters();

            // 640x480 where the camera offers it, else its own preview size; the crop rectangle
            // below is the 200x200 middle of whichever size is used.
            if (parameters.getSupportedPreviewSizes().contains(camera.new Size(640, 480)))
                parameters.setPreviewSize(640, 480);

            //自动聚焦
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                // 持续对焦
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // 预览画面中用于识别的区域
            Camera.Size preview = parameters.getPreviewSize();
            // For a 640x480 preview this is Rect(220,140,420,340). The crop size is fixed at
            // 200x200 whatever the preview size.
            scanarea = new Rect(preview.width / 2 - 100, preview.height / 2 - 100, preview.width / 2 + 100, preview.height / 2 + 100);

            camera.setParameters(parameters);
            // The callback is registered before startPreview so that frames go to onPreviewFrame
            // from the first one.
            camera.setPreviewCallback(this);

            camera.setPreviewDisplay(surfaceHolder);//通过surfaceview显示取景画面

            // Only the on-screen preview is rotated for portrait; the frame bytes passed to
            // onPreviewFrame keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != camera) {
            try {
                // The callback is cleared before release so that no frame is delivered to a
                // released camera.
                camera.setPreviewCallback(null);
                camera.release();
                // Set to null so that the next surfaceChanged opens the camera again.
                camera = null;

            } catch (Exception e) {
                System.out.print(e.toString());
            }
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return ;
        }
        // This parameter shadows the field; it is the camera that delivered the frame.
        if (camera == null) {
            return ;
        }

        try {
            Camera.Size size = camera.getParameters().getPreviewSize();

            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
 
            // Only the scanarea crop is JPEG-encoded, at quality 80, so each decode works on a
            // 200x200 image instead of the whole frame.
            image.compressToJpeg(scanarea, 80, stream);
            byte[] bytes = stream.toByteArray();

            Bitmap map = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            String qrcode= QRcodeHelper.decode(map);
            if(!qrcode.isEmpty()){
                // Stopping the preview ends frame delivery, so later frames cannot report a second
                // result while the activity is finishing.
                camera.stopPreview();
                MusicPlay.payBeep(this);
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                resultintent.putExtra("qrcode",qrcode);
                setResult(50,resultintent);
                // Finishing tears down the surface, and surfaceDestroyed then releases the camera.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
