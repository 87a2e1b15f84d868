/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): listener data type, no fields read by the app. */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
