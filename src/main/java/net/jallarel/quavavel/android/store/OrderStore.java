/*
 * Keeps a local record for each order in a private SharedPreferences file. Each record is keyed by
 * order id and holds a JSON object with the signature under "sign" and the order data under
 * "data". save writes a record, and verify and getData parse it back. A single process-wide
 * instance is created lazily on first use.
 */
package net.jallarel.quavavel.android.store;

import android.content.Context;
import android.content.SharedPreferences;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * 本机记录的订单：订单号对应签名及订单数据
 */
public class OrderStore {

    private static OrderStore instance;

    private final SharedPreferences preferences;

    private OrderStore(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the Activity that first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences("quavavel_orders", Context.MODE_PRIVATE);
    }

    public static synchronized OrderStore getInstance(Context context) {
        if (instance == null) {
            instance = new OrderStore(context);
        }
        return instance;
    }

    public void save(String orderId, String signature, JSONObject data) {
        if (orderId == null) {
            // A null order id saves nothing.
            return;
        }
        JSONObject record = new JSONObject();
        JsonUtils.put(record, "sign", signature);
        JsonUtils.put(record, "data", data);
        // apply writes in the background; saving the same order id again replaces the earlier
        // record.
        preferences.edit().putString(orderId, record.toString()).apply();
    }

    /**
     * 签名与记录的一致时为 true；没有这笔订单时为 false
     */
    public boolean verify(String orderId, String signature) {
        // A null id, an unreadable record, a null signature or a stored sign that differs all make
        // the result false.
        JSONObject record = orderId == null ? null : JsonUtils.parse(preferences.getString(orderId, null));
        return record != null && signature != null
                && signature.equals(JsonUtils.getString(record, "sign", (String) null));
    }

    /**
     * 订单数据；没有这笔订单时为 JSONObject.NULL
     */
    public Object getData(String orderId) {
        JSONObject record = orderId == null ? null : JsonUtils.parse(preferences.getString(orderId, null));
        // A record with no "data" object falls back to null here.
        JSONObject data = JsonUtils.getJsonObject(record, "data", (JSONObject) null);
        // Callers get JSON's explicit null value instead of a Java null, so the result can go
        // straight into JSON.
        return data == null ? JSONObject.NULL : data;
    }
}
