/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): a route point. */
package com.amap.api.navi.model;

/**
 * Unlike the SDK class, there are no getters here, so set values can't be read back.
 */
public class NaviLatLng {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
