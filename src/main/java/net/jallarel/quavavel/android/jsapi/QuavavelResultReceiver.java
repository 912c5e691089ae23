/*
 * Receives the UnionPay pay-end broadcast once and maps its "msg" extra to a numeric code. It then
 * unregisters itself and dispatches a JavaScript call built from the UnionPayHandler's callback
 * fields. The call goes to the page identified by that handler's sessionId.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.youmi.android.libs.webjs.bridge.dispatch.JsCallbackDispatcher;

import org.json.JSONObject;

final class QuavavelResultReceiver extends BroadcastReceiver {

    private final Context context;
    final UnionPayHandler callbackInfo;

    public QuavavelResultReceiver(UnionPayHandler callbackInfo, Context context) {
        super();
        this.callbackInfo = callbackInfo;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int retCode = -1;
        String result = "default";
        try {
            // Matching is case-insensitive: "success" gives 0, "fail" 1, "cancel" 2 and any other
            // text -1; a non-matching action keeps -1 and "default".
            if ("com.unionpay.plugin.payend.quavavel_Action".equals(action)) {
                // A missing extras bundle or msg value makes these lines throw; the catch absorbs
                // it and retCode stays -1.
                result = intent.getExtras().getString("msg");
                if (result.equalsIgnoreCase("success")) {
                    retCode = 0;
                } else {
                    retCode = -1;
                }
                if (result.equalsIgnoreCase("fail")) {
                    retCode = 1;
                }
                if (result.equalsIgnoreCase("cancel")) {
                    retCode = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.context != null) {
                this.context.unregisterReceiver(this);
                if (callbackInfo.callbackName != null) {
                    JSONObject mResult = new JSONObject();
                    try {
                        mResult.put("a", retCode);
                        mResult.put("b", result);
                    } catch (Exception e) {
                    }
                    final StringBuilder sb = new StringBuilder();
                    // The first argument is callbackId, so the result looks like
                    // javascript:cb(7,{"a":0,"b":"success"}).
                    sb.append("javascript:").append(callbackInfo.callbackName).append("(")
                            .append(callbackInfo.callbackId).append(",")
                            .append(mResult).append(")");
                    String str = sb.toString();
                    JsCallbackDispatcher.getInstance().dispatch(callbackInfo.sessionId, str);
                }
            }
        }
    }
}
