/*
 * Collects device and app properties into one JSON object under the one-letter keys listed above.
 * The values come from the Android id, Build fields, the current display metrics and the app's own
 * PackageInfo. Each call builds a new object, so callers can change it freely.
 */
package net.jallarel.quavavel.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import net.youmi.android.libs.common.device.DeviceIdUtils;
import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * 设备属性信息（供页面 JS 读取）：<br>
 * a 设备ID(Android ID)，b 品牌，c 型号，d 系统版本，e API 级别，f 屏幕宽，g 屏幕高，
 * h 应用包名，i 应用版本名，j 应用版本号
 */
public class DeviceUtil {

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonUtils.put(info, "a", DeviceIdUtils.getAndroidId(context));
        JsonUtils.put(info, "b", Build.BRAND);
        JsonUtils.put(info, "c", Build.MODEL);
        JsonUtils.put(info, "d", Build.VERSION.RELEASE);
        // Stored as an int, unlike d, which is the release string.
        JsonUtils.put(info, "e", Build.VERSION.SDK_INT);
        JsonUtils.put(info, "f", metrics.widthPixels);
        JsonUtils.put(info, "g", metrics.heightPixels);
        JsonUtils.put(info, "h", context.getPackageName());
        // If the package lookup fails, keys i and j are left out and the rest is still returned.
        try {
            // Flag 0 asks only for the basic package fields that versionName and versionCode need.
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JsonUtils.put(info, "i", pkg.versionName);
            JsonUtils.put(info, "j", pkg.versionCode);
        } catch (Exception ignored) {
        }
        return info;
    }
}
