package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.store.OrderStore;
import net.youmi.android.libs.b.a.b_2;
import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

public class PayStatusHandler extends f {

    String checkFlag;   // 为"1"且带有signature时需要先校验

    String orderId;

    String signature;

    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webView,
            net.youmi.android.libs.webjs.e.a.b.a_2 context, JSONObject params) {
        JSONObject jsonResult = null;
        try {
            if (webView == null) {
                jsonResult = a(3);
                return jsonResult;
            }

            Context appContext = webView.getApplicationContext();
            if (appContext == null) {
                jsonResult = a(3);
                return jsonResult;
            }

            if (context == null) {
                jsonResult = a(3);
                return jsonResult;
            }

            if (params != null) {
                checkFlag = b_2.a(params, "a", (String) null);
                orderId = b_2.a(params, "b", (String) null);
                signature = b_2.a(params, "c", (String) null);

                if (checkFlag == null || orderId == null) {
                    jsonResult = a(3);
                    return jsonResult;
                }

                if (checkFlag.equals("1")) {
                    if (signature != null && !OrderStore.getInstance(appContext).verify(orderId, signature)) {
                        jsonResult = a(3);
                        return jsonResult;
                    }
                }

                jsonResult = a(0);
                jsonResult.put("d", OrderStore.getInstance(appContext).getData(orderId));
                return jsonResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonResult = a(3);

        return jsonResult;
    }
}
