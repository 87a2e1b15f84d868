/* Stand-in for the AMap location SDK (AMap's location service can't be had here): a fix from Android's LocationManager, with the address fields Android's Geocoder gave for it (null when none). */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    int locationType;
    String address, province, city, district;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public int getLocationType() { return locationType; }
    public String getAddress() { return address; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    // AMap's own data (city codes, indoor buildings, POI/AOI names, area codes) can't be had here.
    public String getCityCode() { return null; }
    public String getBuildingId() { return null; }
    public String getFloor() { return null; }
    public String getPoiName() { return null; }
    public String getAoiName() { return null; }
    public String getAdCode() { return null; }
}
