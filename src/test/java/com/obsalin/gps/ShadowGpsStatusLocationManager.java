package com.obsalin.gps;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Android refuses the GpsStatus listener only to apps that target above 30 (this one targets 30);
 * Robolectric's LocationManager refuses it on every app from API 31 on. This shadow follows Android.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    /**
     * True only when the app targets above 30. Only then is the stock shadow's refusal used.
     */
    static boolean refused() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30;
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // At target 30 or below, the add is accepted without registering anything.
        return refused() ? super.addGpsStatusListener(listener) : true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        // So removing does nothing there either.
        if (refused()) super.removeGpsStatusListener(listener);
    }
}
