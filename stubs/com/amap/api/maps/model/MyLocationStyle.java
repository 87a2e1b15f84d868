/* Stand-in for the AMap map SDK (map renderer can't be had here): how the location layer behaves (FOLLOW moves the camera to each fix). */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_FOLLOW = 2;

    private int type = 4; // the SDK default (LOCATION_ROTATE: follow and turn with the device)

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
