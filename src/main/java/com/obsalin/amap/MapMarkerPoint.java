package com.obsalin.amap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Marker screen: shows the point the page passed ("lat", "lng") on the map.
 * The page's keys come back with result code 41 (onMapMarkerPoint) however the screen is left.
 */
public class MapMarkerPoint extends Activity {
    public MapView mapView = null;
    public AMap amap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        // MapView needs the activity's lifecycle forwarded: its onCreate must run before getMap,
        // and the overrides below forward resume, pause and destroy.
        mapView.onCreate(savedInstanceState);
        amap = mapView.getMap();
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Object lat = bundle.get("lat"), lng = bundle.get("lng"); // a whole number comes as an Integer
        // A missing or non-numeric "lat" or "lng" becomes 0, so the marker is shown at 0,0 rather
        // than the screen failing.
        LatLng point = new LatLng(lat instanceof Number ? ((Number) lat).doubleValue() : 0, lng instanceof Number ? ((Number) lng).doubleValue() : 0);
        amap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_marker_pressed)))
                .setPosition(point);
        // The zoom and the centre are two separate moves; together they leave the camera at zoom
        // 15 over the point.
        amap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        amap.moveCamera(CameraUpdateFactory.changeLatLng(point));
        // 41 matches the request code used by the launcher, ModuleAdapter.MapMarkerPoint.
        setResult(41, new Intent().putExtras(bundle).putExtra("adapter", "onMapMarkerPoint"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
