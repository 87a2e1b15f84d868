/* Stand-in for the AMap location SDK (AMap's location service can't be had here): the client's fix callback. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
