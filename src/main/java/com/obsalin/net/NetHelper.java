/*
 * Static queries of the active network, and the Wi-Fi state as a Bundle, for the page. Every
 * method takes a Context and keeps no state.
 */
package com.obsalin.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Toast;

public class NetHelper {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    //无网络时提示message
    public static boolean isNetworkConnected(Context context, String message) {
        boolean connected = isNetworkConnected(context);
        // The toast appears only when offline and the message is non-empty.
        if (!connected && message != null && !message.isEmpty())
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return connected;
    }

    //wifi、mobile(其他网络为other)，无网络时为none
    public static String GetNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "none";
        // Example: an Ethernet or VPN connection returns "other".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static Bundle getWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enabled", manager.isWifiEnabled());
        if (info != null) {
            // Android wraps a UTF-8 SSID in double quotes; they are removed. An unknown network
            // still reports "<unknown ssid>".
            bundle.putString("ssid", info.getSSID().replace("\"", ""));
            bundle.putString("bssid", info.getBSSID());
            bundle.putString("ip", Formatter.formatIpAddress(info.getIpAddress()));
            bundle.putInt("rssi", info.getRssi());
            bundle.putInt("speed", info.getLinkSpeed());
        }
        return bundle;
    }
}
