/*
 * Immutable coordinate pair; the constructor takes longitude before latitude.
 */
package com.obsalin.gps;

/**
 * 经纬度坐标
 */
public class LngLat {
    private final double longitude;
    private final double latitude;

    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
