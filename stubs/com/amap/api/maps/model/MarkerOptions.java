/* Stand-in for the AMap map SDK (map renderer can't be had here): options of a marker to add. */
package com.amap.api.maps.model;

public class MarkerOptions {
    BitmapDescriptor icon;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
