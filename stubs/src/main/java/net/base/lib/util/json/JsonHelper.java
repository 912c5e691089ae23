// Stand-in for the JSON helper of an internal utility library (net.base.lib.util.json.JsonHelper),
// written on org.json: each optXxx returns the value under the key, or the default when the object
// is null or the key is missing, null or of another type.
package net.base.lib.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    private static Object value(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        Object value = value(json, key);
        return value != null ? value.toString() : defaultValue;
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return value(json, key) != null ? json.optInt(key, defaultValue) : defaultValue;
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return value(json, key) != null ? json.optLong(key, defaultValue) : defaultValue;
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return value(json, key) != null ? json.optBoolean(key, defaultValue) : defaultValue;
    }

    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        Object value = value(json, key);
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        Object value = value(json, key);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}
