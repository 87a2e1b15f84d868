/* Stand-in for the AMap map SDK (map renderer can't be had here): builds marker icons. */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
