/*
 * Static readers that never throw. Each failure becomes a neutral value: 0 or "" for the version,
 * and "" for the MAC address.
 */
package com.norridor.android.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * The app's version and the device's name and MAC address, as requests report them.
 */
public class DeviceInfo {

    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package data. A NameNotFoundException for the app's own
            // package, or any other failure, maps to 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address, or "" when the system does not give it.
     */
    public static String getMac(Context context) {
        try {
            // The application context is used for the Wi-Fi service so that no activity is held by
            // it.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
