/*
 * Checks whether the GPS provider is on; if it is not, opens the system location settings and lets
 * the caller resume from the activity result.
 */
package com.obsalin.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsHelper {

    public static boolean isopen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on is ignored.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //GPS未开启时打开定位设置，返回后(27)继续定位
    public static boolean opengps(Activity activity) {
        if (isopen(activity)) return true;
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 27);
        return false;
    }
}
