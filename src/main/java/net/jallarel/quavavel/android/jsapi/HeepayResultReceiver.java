/*
 * Receives the Heepay pay-end broadcast once and turns the plugin's respCode into a result string.
 * It then unregisters itself and sends a JavaScript call back to the page through
 * JsCallbackDispatcher. The callback fields it uses are whatever HeepayPayAction holds at that
 * moment.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.dispatch.JsCallbackDispatcher;

import org.json.JSONObject;

class HeepayResultReceiver extends BroadcastReceiver {

    private final Context context;
    final HeepayPayAction owner;


    HeepayResultReceiver(HeepayPayAction callback, Context context) {
        super();
        this.owner = callback;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stays "01" when the action does not match or reading the extras throws, for example when
        // the intent has no extras.
        String result = "01";
        try {
            //支付结果通知回调
            if ("com.junnet.heepay.payend.quavavel_Action".equals(action)) {
                // Maps the plugin's respCode to the result code passed to the page
                String respCode = intent.getExtras().getString("respCode");
                // For example respCode "01" gives "00", "-1" gives "01", "00" gives "02", and
                // anything else, null included, gives "03".
                if ("01".equals(respCode)) {
                    result = "00";
                } else if ("-1".equals(respCode)) {
                    result = "01";
                } else if ("00".equals(respCode)) {
                    result = "02";
                } else {
                    result = "03";
                }
            }
        } catch (Throwable e) {
            Logger.e(e);
        } finally {
            // Unregisters through the context it was registered on, inside finally so it runs even
            // after an error; no callback is sent when no context was given.
            if (this.context != null) {
                this.context.unregisterReceiver(this);
                if (owner.callbackName != null) {
                    JSONObject mResult = new JSONObject();
                    try {
                        JsonUtils.put(mResult, "a", result);
                        JsonUtils.put(mResult, "b", "");
                        JsonUtils.put(mResult, "c", "");
                    } catch (Exception ignored) {
                    }
                    final String mResultString = mResult.toString();
                    // mResult.length() counts keys, not characters, so this is only an initial
                    // capacity.
                    final StringBuilder sb = new StringBuilder(mResult.length() * 2);
                    // For callbackName "f" and timestamp 5 this yields
                    // javascript:f(5,{"a":"00","b":"","c":""}).
                    sb.append("javascript:").append(owner.callbackName).append("(")
                            .append(owner.timestamp).append(",")
                            .append(mResultString).append(")");
                    String str = sb.toString();
                    JsCallbackDispatcher.getInstance().dispatch(owner.callbackId, str);
                }
            }
        }
    }
}
