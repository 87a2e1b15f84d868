/*
 * Runtime-permission gate for features started through JsAdapterHelper.jsAdapter. Each public
 * feature method passes its own request code to a group checker (FileReadWrite, ReadWriteStorage,
 * RecordAudio, Media, BlueTooth, ReadPhoneState, MapLbs), or checks inline as AppAliPayLogin does.
 * Below API 23, or when every checked permission is held, the check returns true. Otherwise it
 * requests the group under that code and returns false, so the caller must wait for the activity's
 * permission result and match it by code. Most checks first store the adapter's jsondict in the
 * static adapterdict, and all of them need jsAdapter and its activity set on API 23 and later.
 */
package com.obsalin.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 系统权限请求
 */
public class PowerHelper {
    /**
     * Holds the jsondict of the latest check that got past the API-level test, even one that
     * returned true; ReadPhoneState never updates it.
     */
    public static Bundle adapterdict;
    /**
     * Request codes, one per feature, so a permission result can be traced back to the feature
     * that asked.
     */
    public final static int TakePhotos = 1;
    public final static int ReadWriteStorage = 2;
    public final static int RecordAudio = 3;
    public final static int RecordVideo = 4;
    public final static int MapSelectPoint = 5;
    public final static int LocationListener = 6;
    public final static int UpFile = 7;
    public final static int WebViewUpFile = 8;
    public final static int MapMarkerPoint = 9;
    public final static int AppAliPayLogin = 10;
    public final static int QRcodeScan = 11;
    public final static int VHallLive = 12;
    public final static int EasyAR = 14;
    public final static int MapNavi = 15;

    public final static int SpeechToText = 16;
    public final static int BlueToothPrint = 17;
    public final static int BlueTooth = 18;
    public final static int AliMediaModule = 19;
    public final static int AliVideoRecord =20;
    public final static int AliVideoEdit =21;
    public final static int AliVideoCrop =22;
    public final static int AliLivePusher =23;


    public static boolean FileReadWrite(int requestCode) {
        // Below API 23 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // All three must be held: CAMERA, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE.
        if((ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        &&
        (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        &&
        (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
        {
            return true;
        }

        // The whole group is requested; the system only prompts for the ones not yet granted.
        ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},requestCode);
        return false;
    }

    /**
     * Photos, file upload, web-view upload, QR scan, and the two video edit and crop features all
     * share this group, camera included.
     */
    public static boolean TakePhotos() {
        return FileReadWrite(TakePhotos);
    }
    public static boolean UpFile() {
        return FileReadWrite(UpFile);
    }

    public static boolean WebViewUpFile() {
        return FileReadWrite(WebViewUpFile);
    }

    public static boolean ReadWriteStorage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // Only READ is checked, so this returns true while WRITE may still be missing, though a
        // request asks for both.
        if(ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ReadWriteStorage);
            return false;
        }
        return true;
    }

    public static boolean RecordAudio(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // Only RECORD_AUDIO is checked, but storage permissions are requested with it.
        if(ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},requestCode);
            return false;
        }
        return true;
    }

    public static boolean RecordAudio() {
        return RecordAudio(RecordAudio);
    }
    /**
     * Same group as RecordAudio, under the SpeechToText code.
     */
    public static boolean SpeechToText() {
        return RecordAudio(SpeechToText);
    }

    public static boolean Media(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // Checks RECORD_AUDIO, CAMERA and WRITE; READ is added to the request but is not part of
        // this check.
        if((ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
        {
            return true;
        }

        ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},requestCode);
        return false;
    }
    public static boolean RecordVideo() {
        return Media(RecordVideo);
    }
    public static boolean VHallLive() {
        // Short-circuits: if Media has to ask, phone state is not requested yet, so a later call
        // after that grant asks for READ_PHONE_STATE, both times under the VHallLive code.
        return Media(VHallLive) && ReadPhoneState(VHallLive);
    }


    public static boolean BlueTooth(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // Needs BLUETOOTH_ADMIN plus both coarse and fine location.
        if((ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED)
                &&
        (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                &&
        (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            return true;
        }

        ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},requestCode);
        return false;
    }

    public static boolean BlueTooth() {
        return BlueTooth(BlueTooth);
    }
    public static boolean BlueToothPrint() {
        return BlueTooth(BlueToothPrint);
    }

    public static boolean ReadPhoneState(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Unlike the other checks, this does not update adapterdict.
        if(ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            return false;
        }
        return true;
    }

    public static boolean MapLbs(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // All five must be held: read and write storage, coarse and fine location, and extra
        // location commands.
        if((ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        &&
                (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                &&
                (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        &&
                (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        &&
                (ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == PackageManager.PERMISSION_GRANTED)
        )
        {
            return true;
        }

        ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS},requestCode);
        return false;
    }

    /**
     * Location listening, point selection, navigation and marker placement all use the MapLbs
     * group with their own codes.
     */
    public static boolean LocationListener() {
        return MapLbs(LocationListener);
    }
    public static boolean MapSelectPoint() {
        return MapLbs(MapSelectPoint);
    }
    public static boolean MapNavi() {
        return MapLbs(MapNavi);
    }
    public static boolean MapMarkerPoint() {
        return MapLbs(MapMarkerPoint);
    }
    public static boolean AppAliPayLogin() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        adapterdict = JsAdapterHelper.jsAdapter.jsondict;
        // Same permission as ReadPhoneState, but this check also records adapterdict.
        if(ContextCompat.checkSelfPermission(JsAdapterHelper.jsAdapter.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(JsAdapterHelper.jsAdapter.activity, new String[]{Manifest.permission.READ_PHONE_STATE},AppAliPayLogin);
            return false;
        }
        return true;
    }
    public static boolean QRcodeScan() {
        return FileReadWrite(QRcodeScan);
    }
    // 阿里云媒体模块所有权限
    public static boolean AliMediaModule() {
        // The media module, recording and live pushing all reuse the Media group.
        return Media(AliMediaModule);
    }
    // 阿里云录制权限
    public static boolean AliVideoRecord() {
        return Media(AliVideoRecord);
    }
    public static boolean AliVideoEdit() {
        return FileReadWrite(AliVideoEdit);
    }
    public static boolean AliVideoCrop() {
        return FileReadWrite(AliVideoCrop);
    }
    public static boolean AliLivePusher() {
        return Media(AliLivePusher);
    }
}
