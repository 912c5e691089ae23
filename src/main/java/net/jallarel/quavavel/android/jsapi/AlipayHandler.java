/*
 * Bridges a JavaScript request to an Alipay payment and reports the outcome back to the page
 * through a named JavaScript callback. execute reads the callback name, callback id, web view id
 * and payment string from the request and stores them on the handler. It then starts an AlipayTask
 * on a new thread and returns at once. When the payment finishes, that task calls notifyResult,
 * which builds the callback script and dispatches it to the web view.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;
import net.youmi.android.libs.webjs.bridge.dispatch.JsCallbackDispatcher;

import org.json.JSONObject;

public class AlipayHandler extends WebJsAction {

    /**
     * Payment string from key "d". It is read by AlipayTask on the worker thread and echoed back
     * as field "a" of the callback object.
     */
    String payInfo;

    String callbackName;

    /**
     * Numeric id from key "b", defaulting to 0. It is passed back as the first callback argument
     * so the page can match the reply to its request.
     */
    long callbackId;

    String webViewId;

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

            // Cleared before reading params, so a null params object yields code 2 rather than
            // paying with the previous call's string.
            payInfo = null;

            if (params != null) {
                callbackName = JsonUtils.getValue(params, "a", (String) null);
                callbackId = JsonUtils.getValue(params, "b", 0L);
                webViewId = JsonUtils.getValue(params, "c", (String) null);
                payInfo = JsonUtils.getValue(params, "d", (String) null);
            }

            if (payInfo == null) {
                return createResult(2);
            }

            // The payment call runs off the caller's thread, so success here only means the task
            // was started, not that the payment went through.
            AlipayTask alipay = new AlipayTask(this, webView);
            new Thread(alipay).start();

            return createResult(0);

        } catch (Exception e) {
            Logger.e(e);
        }
        return createResult(3);
    }

    /**
     * Called from AlipayTask's thread with the raw pay result. If parsing it with AlipayResult
     * throws, status, memo and resp stay empty strings, and the callback is still sent from the
     * finally block.
     */
    public void notifyResult(String result) {
        String status = "";
        String memo = "";
        String resp = "";
        try {
            AlipayResult retVal = new AlipayResult(this, result);
            status = retVal.status;
            memo = retVal.memo;
            resp = retVal.result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callbackName != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("a", payInfo);
                    obj.put("b", status);
                    obj.put("c", memo);
                    obj.put("d", resp);
                } catch (Exception e) {
                }
                StringBuilder b = new StringBuilder();
                // For example, callbackName "onPay" and callbackId 7 give the script
                // "javascript:onPay(7,{"a":...,"b":...,"c":...,"d":...})".
                b.append("javascript:").append(callbackName).append("(").append(callbackId).append(",").append(obj).append(")");
                String script = b.toString();
                JsCallbackDispatcher.getInstance().dispatch(webViewId, script);
            }
        }
    }

}
