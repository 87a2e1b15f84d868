/*
 * Init fills the directory paths and the platform appids from the host app's manifest meta-data,
 * so it must run before any code reads those fields. The other static fields are settings assigned
 * elsewhere and shared through this class. GetVersion, Toast and displayMetrics are independent
 * helpers.
 */
package com.obsalin.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;

/**
 * 全局配置：文件目录、页面传入的接口地址，以及宿主应用在清单 meta-data 中给出的各平台 appid。
 */
public class AppConfig {
    /**
     * All three paths end with "/", so a file name can be appended directly.
     */
    public static String filepath = "";//文件保存目录
    public static String cachepath = "";//缓存目录
    public static String webshotpath = "";//网页截图
    public static String apihost = "";//由页面Ready时传入
    public static int backgroundmode = 0;
    public static boolean footerup = false;
    public static int Open_Url = 23;
    //宿主应用在AndroidManifest的application meta-data中配置
    public static String prikey = "";
    public static String qq_appid = "";
    public static String weibo_appkey = "";
    public static String weibo_return_url = "";
    public static String weixin_appid = "";

    public static void Init(Activity activity) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used then.
        filepath = dir(activity.getExternalFilesDir(null), activity.getFilesDir());
        cachepath = dir(activity.getExternalCacheDir(), activity.getCacheDir());
        // Fixed name: each screenshot overwrites the previous one.
        webshotpath = cachepath + "webshot.jpg";
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data at all, an empty bundle makes every key keep its current value.
            Bundle meta = info.metaData == null ? new Bundle() : info.metaData;
            // getString falls back to the current value when the key is missing or its value is
            // not a String. For example, a meta-data value that the manifest parses as a number
            // leaves the old value in place.
            prikey = meta.getString("prikey", prikey);
            qq_appid = meta.getString("qq_appid", qq_appid);
            weibo_appkey = meta.getString("weibo_appkey", weibo_appkey);
            weibo_return_url = meta.getString("weibo_return_url", weibo_return_url);
            weixin_appid = meta.getString("weixin_appid", weixin_appid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String dir(File external, File internal) {
        File dir = external != null ? external : internal;
        // Creates the directory if it is missing; the result of mkdirs is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Returns "version" (versionName) and "code"; the bundle is empty if the package lookup fails.
     */
    public static Bundle GetVersion(Activity activity) {
        Bundle bundle = new Bundle();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            bundle.putString("version", info.versionName);
            // The long version code combines versionCodeMajor with versionCode.
            bundle.putLong("code", PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public static void Toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static DisplayMetrics displayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
