/* Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): the push service's client API.
 * It holds what the push service would: the registration id, made once per install (random hex,
 * derived from a UUID) when the service registers: on onResume while the device has a network
 * connection (registration needs the push server). Until then getRegistrationID answers null.
 * It also holds the alias set for it. Both are kept in the app's SharedPreferences:
 *   name "jpush_standin", keys "registration_id" (the id) and "alias" (the last alias set). */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, null);
    }

    /**
     * The sequence is ignored and no result follows, unlike JPush, which reports the outcome to
     * JPushMessageReceiver.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    public static void onResume(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) register(context);
    }

    public static void onPause(Context context) {
    }

    private static synchronized void register(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null)
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
