/* Stand-in for the AMap search SDK (AMap's search servers can't be had here): reverse geocoding answers with Android's Geocoder when it finds an address, otherwise with an address made of the coordinates; the listener is called on the main looper. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Reverse geocoding in this stub asks Android's Geocoder on a new thread and ignores the query's
 * radius and coordinate type. It always posts rCode 1000 (AMap's success code), even when no
 * address is found, unlike the SDK, which asks AMap's servers and reports failures with other
 * codes.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(() -> {
            final RegeocodeResult result = new RegeocodeResult(lookUp(query));
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onRegeocodeSearched(result, 1000);
            });
        }).start();
    }

    private RegeocodeAddress lookUp(RegeocodeQuery query) {
        double lat = query.point.getLatitude(), lng = query.point.getLongitude();
        RegeocodeAddress address = new RegeocodeAddress();
        address.formatAddress = lat + "," + lng;
        try {
            List<Address> found = geocoder.getFromLocation(lat, lng, 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                if (a.getAddressLine(0) != null) address.formatAddress = a.getAddressLine(0);
                address.province = a.getAdminArea();
                address.city = a.getLocality();
                address.district = a.getSubLocality();
                address.building = a.getPremises();
                address.streetNumber.street = a.getThoroughfare();
                address.streetNumber.number = a.getSubThoroughfare();
                if (a.hasLatitude() && a.hasLongitude()) {
                    float[] distance = new float[1];
                    Location.distanceBetween(lat, lng, a.getLatitude(), a.getLongitude(), distance);
                    address.streetNumber.distance = distance[0];
                }
            }
        } catch (Exception e) {
            // no Geocoder answer: the coordinates stand for the address
        }
        return address;
    }
}
