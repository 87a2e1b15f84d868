/* Stand-in for the AMap search SDK (AMap's route servers can't be had here): the distance from one origin to the destination. */
package com.amap.api.services.route;

public class DistanceItem {
    int originId;
    int destId = 1;
    float distance;
    float duration;
    int errorCode;
    String errorInfo;

    public int getOriginId() { return originId; }
    public int getDestId() { return destId; }
    public float getDistance() { return distance; }
    public float getDuration() { return duration; }
    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
}
