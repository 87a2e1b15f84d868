/* Stand-in for the AMap navigation SDK (navigation engine can't be had here): traffic facility data, never produced here. */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
