/*
 * Handles a page's request to start a Heepay payment. execute copies the order fields from params
 * into instance fields. It then posts a HeepayPayRunnable to the activity's UI thread and
 * registers a HeepayResultReceiver that fires once. That receiver later reads callbackName,
 * timestamp and callbackId from this object to answer the page. The value execute returns only
 * reports whether the request was accepted, never the payment outcome.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

public class HeepayPayAction extends WebJsAction {

    @Override
    protected JSONObject execute(WebView browser, WebJsActionMessage webJsActionMessage, JSONObject params) {
        JSONObject mResult = null;
        try {
            // Result 3 covers a missing browser, a missing activity and any thrown exception;
            // result 2 is kept for missing order fields.
            if (browser == null) {
                mResult = createResult(3);
            } else {
                final Context context = browser.getActivity();
                if (context == null) {
                    mResult = createResult(3);
                } else {
                    // When params is null the fields keep whatever an earlier call or the defaults
                    // left, so the empty-string defaults get past the null check below.
                    if (params != null) {
                        callbackName = JsonUtils.getString(params, "a", (String) null);
                        timestamp = JsonUtils.getLong(params, "b", 0L);
                        callbackId = JsonUtils.getString(params, "c", (String) null);
                        appId = JsonUtils.getString(params, "d", (String) null);
                        orderNumber = JsonUtils.getString(params, "e", (String) null);
                        signature = JsonUtils.getString(params, "f", (String) null);
                    }
                    if (appId == null || orderNumber == null || signature == null) {
                        mResult = createResult(2);
                    } else {
                        // The parts are comma-joined in this order; for example appId "A", order
                        // "O" and signature "S" give "A,O,S,30".
                        final String payInfo = appId + "," + orderNumber + "," + signature + "," + timeoutMinutes;
                        browser.getActivity()
                                .runOnUiThread(new HeepayPayRunnable(this, browser, payInfo));
                        mResult = createResult(0);
                        IntentFilter intentFilter = new IntentFilter();
                        //支付结果通知广播
                        intentFilter.addAction("com.junnet.heepay.payend.quavavel_Action");
                        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                        // From Android 13 a receiver registered at runtime must state whether it
                        // is exported; older versions only take the two-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.registerReceiver(new HeepayResultReceiver(this, context), intentFilter,
                                    Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(new HeepayResultReceiver(this, context), intentFilter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResult = createResult(3);
        }
        return mResult;
    }

    /**
     * 外部传入的一个回调函数的名称
     */
    String callbackName;

    /**
     * 时间戳
     */
    long timestamp;

    /**
     * 回调的source id
     */
    String callbackId;


    String appId = "";
    String signature = "";
    String orderNumber = "";
    String timeoutMinutes = "30";

}
