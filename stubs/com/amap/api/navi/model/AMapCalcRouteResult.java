/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): the result passed to onCalculateRouteSuccess. */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
}
