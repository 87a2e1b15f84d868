/* Stand-in for the AMap search SDK (AMap's search servers can't be had here): a reverse-geocoded address, filled from Android's Geocoder or, failing that, from the coordinates. */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    String formatAddress;
    /**
     * cityCode, adCode, township, towncode and neighborhood are never filled here; they stay null.
     */
    String province, city, cityCode, district, adCode, township, towncode, neighborhood, building;
    StreetNumber streetNumber = new StreetNumber();

    public String getFormatAddress() { return formatAddress; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getAdCode() { return adCode; }
    public String getTownship() { return township; }
    public String getTowncode() { return towncode; }
    public String getNeighborhood() { return neighborhood; }
    public String getBuilding() { return building; }
    public StreetNumber getStreetNumber() { return streetNumber; }
}
