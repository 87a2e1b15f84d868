/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): one shared instance that keeps its listeners and settings; a route request is answered as calculated (onCalculateRouteSuccess on the main looper) so the app's own flow goes on; aimless mode follows Android's LocationManager fixes and reports, for each fix after the first, the metres and seconds since the one before (updateAimlessModeStatistics). */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean useInnerVoice;
    private AMapNaviOnlineCarHailingType carHailingType;
    private boolean navigating;
    private int aimlessMode = -1;
    private int routeCount;
    private final LocationManager locationManager;
    private final LocationListener fixes = this::onFix;
    private Location lastFix;

    private AMapNavi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi(context.getApplicationContext());
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        carHailingType = type;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        // The destination, waypoints and strategy are ignored, so every request succeeds. AMap
        // reports onCalculateRouteFailure for a route it cannot find.
        final int[] routeIds = {++routeCount};
        main.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onCalculateRouteSuccess(routeIds);
                l.onCalculateRouteSuccess(new AMapCalcRouteResult());
            }
        });
        return true;
    }

    public boolean startNavi(int type) {
        navigating = true;
        for (AMapNaviListener l : new ArrayList<>(listeners)) l.onStartNavi(type);
        return true;
    }

    public void stopNavi() {
        navigating = false;
    }

    public void startAimlessMode(int type) {
        aimlessMode = type;
        lastFix = null;
        try {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            // without the location permission no statistics come
        }
    }

    public void stopAimlessMode() {
        aimlessMode = -1;
        locationManager.removeUpdates(fixes);
    }

    private void onFix(Location fix) {
        if (lastFix != null) {
            AimLessModeStat stat = new AimLessModeStat(Math.round(lastFix.distanceTo(fix)), (int) ((fix.getTime() - lastFix.getTime()) / 1000));
            for (AMapNaviListener l : new ArrayList<>(listeners)) l.updateAimlessModeStatistics(stat);
        }
        lastFix = fix;
    }
}
