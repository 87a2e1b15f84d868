/* Stand-in for the AMap map SDK (map renderer can't be had here): a marker kept in memory. */
package com.amap.api.maps.model;

public class Marker {
    BitmapDescriptor icon;
    LatLng position;

    public Marker(MarkerOptions options) {
        icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
