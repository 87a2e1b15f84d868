/* Stand-in for the AMap location SDK (AMap's location service can't be had here): fixes come from Android's LocationManager (GPS, plus network in Hight_Accuracy mode) and are passed on as AMapLocation on the main looper; with the device's location switched off, or without the location permission, the SDK's failure (error code 12) is passed on instead. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final LocationListener fixes = this::onFix;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        List<String> providers = manager.getAllProviders();
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            fail("定位服务没有开启，请在设置中打开定位服务开关");
            return;
        }
        try {
            if (providers.contains(LocationManager.GPS_PROVIDER))
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, fixes, Looper.getMainLooper());
            if (option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy && providers.contains(LocationManager.NETWORK_PROVIDER))
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.interval, 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(e.getMessage());
        }
    }

    /** The SDK answers a missing location permission, or location switched off, with error code 12. */
    private void fail(String info) {
        stopLocation();
        final AMapLocation failure = new AMapLocation("");
        failure.errorCode = 12;
        failure.errorInfo = info;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onLocationChanged(failure);
        });
    }

    public void stopLocation() {
        manager.removeUpdates(fixes);
        started = false;
    }

    private void onFix(Location fix) {
        if (option.once) stopLocation();
        AMapLocation location = new AMapLocation(fix);
        // Network fixes get type 0 here, which AMap does not report; it gives 5 for Wi-Fi and 6
        // for cell fixes.
        location.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 1 : 0;
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.address = a.getAddressLine(0);
                    location.province = a.getAdminArea();
                    location.city = a.getLocality();
                    location.district = a.getSubLocality();
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        if (listener != null) listener.onLocationChanged(location);
    }
}
