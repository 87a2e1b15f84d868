/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): ride-hailing business type. */
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
    TRANSPORT
}
