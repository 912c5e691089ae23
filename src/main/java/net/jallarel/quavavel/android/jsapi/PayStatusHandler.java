/*
 * Answers a web page's request for an order's stored data through the JavaScript bridge. It reads
 * keys "a", "b" and "c" from the request, optionally verifies the signature with OrderStore, and
 * returns result code 0 with the data under "d". A missing webView, context, message, parameter
 * set or required key, a failed check or any exception yields code 3.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.store.OrderStore;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

public class PayStatusHandler extends WebJsAction {

    String checkFlag;   // 为"1"时需要先校验signature

    String orderId;

    String signature;

    @Override
    protected JSONObject execute(WebView webView,
            WebJsActionMessage context, JSONObject params) {
        JSONObject jsonResult = null;
        try {
            if (webView == null) {
                jsonResult = createResult(3);
                return jsonResult;
            }

            Context appContext = webView.getApplicationContext();
            if (appContext == null) {
                jsonResult = createResult(3);
                return jsonResult;
            }

            if (context == null) {
                jsonResult = createResult(3);
                return jsonResult;
            }

            if (params != null) {
                checkFlag = JsonUtils.getValue(params, "a", (String) null);
                orderId = JsonUtils.getValue(params, "b", (String) null);
                signature = JsonUtils.getValue(params, "c", (String) null);

                // Signature may be null here; it is only passed to verify when the flag is "1".
                if (checkFlag == null || orderId == null) {
                    jsonResult = createResult(3);
                    return jsonResult;
                }

                // Any other flag value, such as "0", skips verification and returns the data
                // directly.
                if (checkFlag.equals("1")) {
                    if (!OrderStore.getInstance(appContext).verify(orderId, signature)) {
                        jsonResult = createResult(3);
                        return jsonResult;
                    }
                }

                jsonResult = createResult(0);
                // A JSONException from put is caught below and turns into code 3.
                jsonResult.put("d", OrderStore.getInstance(appContext).getData(orderId));
                return jsonResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when params is null or after a caught exception.
        jsonResult = createResult(3);

        return jsonResult;
    }
}
