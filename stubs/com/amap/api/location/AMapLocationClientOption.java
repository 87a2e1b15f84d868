/* Stand-in for the AMap location SDK (AMap's location service can't be had here): options read by AMapLocationClient. */
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * AMap's Battery_Saving mode is not offered here.
     */
    public enum AMapLocationMode { Device_Sensors, Hight_Accuracy }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    boolean once;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.once = once;
        return this;
    }
}
