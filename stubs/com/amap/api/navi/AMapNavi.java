/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): one shared instance that keeps its listeners and settings; a route request is answered as calculated (onCalculateRouteSuccess on the main looper) so the app's own flow goes on; aimless mode only records that it runs. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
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

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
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
    }

    public void stopAimlessMode() {
        aimlessMode = -1;
    }
}
