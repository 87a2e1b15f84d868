/* Stand-in for the AMap search SDK (AMap's search servers can't be had here): result of a forward geocode (never searched here). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
