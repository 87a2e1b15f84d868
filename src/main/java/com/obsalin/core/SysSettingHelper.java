/*
 * The request's "action" names a no-argument method of this class, and the constructor looks it up
 * by reflection and runs it straight away. Both shown actions open a system settings screen with
 * request code 61, so the result comes back through the activity's onActivityResult.
 */
package com.obsalin.core;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class SysSettingHelper {
    public JsAdapterHelper jsAdapter;

    public SysSettingHelper(JsAdapterHelper jsAdapter) throws Exception {
        this.jsAdapter = jsAdapter;
        Log.v("adapter", jsAdapter.jsondict.getString("action"));
        // An action with no matching method makes getDeclaredMethod throw, and that exception
        // passes out of the constructor.
        Method method = this.getClass().getDeclaredMethod(jsAdapter.jsondict.getString("action"));
        method.invoke(this);

    }

    public void gps() {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        jsAdapter.activity.startActivityForResult(settingsIntent, 61);
    }

    public void apn() {
        Intent settingsIntent = new Intent(Settings.ACTION_APN_SETTINGS);
        jsAdapter.activity.startActivityForResult(settingsIntent, 61);
    }
}
