/* Stand-in for the AMap map SDK (map renderer can't be had here): keeps camera, markers, polygons and listeners in memory; the location layer takes its fixes from Android's LocationManager. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LocationManager locationManager;
    private final LocationListener fixes = this::onFix;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polygon> polygons = new ArrayList<>();
    LatLng target;
    float zoom = 10f;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMyLocationChangeListener myLocationChangeListener;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    boolean myLocationEnabled;

    AMap(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * This stub only stores the new target and zoom, and a null field leaves the old value in
     * place; the real AMap also moves the drawn map.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The shown code never calls this listener, so map taps never reach it in this stub, unlike
     * the real AMap, which calls it when the user taps the map.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** The location layer: while enabled, every fix (GPS or network) goes to onMyLocationChange. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (!enabled) {
            locationManager.removeUpdates(fixes);
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
                if (locationManager.getAllProviders().contains(provider))
                    locationManager.requestLocationUpdates(provider, 1000, 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            // without the location permission the layer shows nothing
        }
    }

    private void onFix(Location location) {
        if (myLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_FOLLOW)
            target = new LatLng(location.getLatitude(), location.getLongitude());
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }
}
