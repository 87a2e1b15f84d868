/* Stand-in for the AMap map SDK (map renderer can't be had here): a marker icon, kept as its resource id. */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
