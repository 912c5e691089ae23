/*
 * Starts a UnionPay payment from a JavaScript request and registers a receiver for the payment
 * result broadcast. execute stores the callback name, callback id and session id from the request
 * on the handler. It then launches the payment with the transaction number from key "d" and
 * registers a QuavavelResultReceiver that gets this handler and the application context. Code 0
 * means the payment screen was launched, not that it succeeded.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.unionpay.UPPayAssistEx;

import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

public class UnionPayHandler extends WebJsAction {

    /**
     * This field, callbackName and callbackId are kept on the handler instance, which is handed to
     * the result receiver. A later call overwrites them.
     */
    String sessionId;

    String callbackName;

    long callbackId;

    @Override
    protected JSONObject execute(WebView webView,
            WebJsActionMessage context, JSONObject params) {
        try {
            if (webView == null) {
                return createResult(3);
            }

            Context appContext = webView.getApplicationContext();
            if (appContext == null) {
                return createResult(3);
            }

            String tn = null;

            if (params != null) {
                callbackName = JsonUtils.getValue(params, "a", (String) null);
                callbackId = JsonUtils.getValue(params, "b", 0L);
                sessionId = JsonUtils.getValue(params, "c", (String) null);
                tn = JsonUtils.getValue(params, "d", (String) null);
            }

            // Without a transaction number, code 2 is returned and nothing is launched or
            // registered.
            if (tn == null) {
                return createResult(2);
            }

            // 启动银联支付控件，支付结果通过广播返回
            UPPayAssistEx.startPay(webView.getActivity(), null, null, tn, "00");
            // The result is built before the receiver is registered. If registerReceiver throws,
            // the catch path still returns code 3 even though payment was already launched.
            JSONObject result = createResult(0);

            IntentFilter filter = new IntentFilter();
            // The receiver only matches broadcasts with exactly this action string.
            filter.addAction("com.unionpay.plugin.payend.quavavel_Action");
            BroadcastReceiver pending = new QuavavelResultReceiver(this, appContext);

            // Registered on the application context, not the activity, so the registration is not
            // tied to the activity's lifecycle. Each successful call registers another receiver.
            appContext.registerReceiver(pending, filter);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return createResult(3);
    }

}
