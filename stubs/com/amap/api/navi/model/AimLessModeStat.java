/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): aimless-mode statistics (distance in metres, time in seconds), built with the values it reports. */
package com.amap.api.navi.model;

public class AimLessModeStat {
    private final int distance;
    private final int time;

    public AimLessModeStat(int distance, int time) {
        this.distance = distance;
        this.time = time;
    }

    public int getAimlessModeDistance() {
        return distance;
    }

    public int getAimlessModeTime() {
        return time;
    }
}
