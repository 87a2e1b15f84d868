/* Stand-in for the AMap search SDK (AMap's search servers can't be had here): street and number of a reverse-geocoded address. */
package com.amap.api.services.geocoder;

public class StreetNumber {
    String street;
    String number;
    float distance;

    public String getStreet() { return street; }
    public String getNumber() { return number; }
    public float getDistance() { return distance; }
}
