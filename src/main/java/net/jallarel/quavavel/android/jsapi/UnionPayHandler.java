package net.jallarel.quavavel.android.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.unionpay.UPPayAssistEx;

import net.youmi.android.libs.b.a.b_2;
import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

public class UnionPayHandler extends f {

    String sessionId;

    String callbackName;

    long callbackId;

    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webView,
            net.youmi.android.libs.webjs.e.a.b.a_2 context, JSONObject params) {
        try {
            if (webView == null) {
                return a(3);
            }

            Context appContext = webView.getApplicationContext();
            if (appContext == null) {
                return a(3);
            }

            String tn = null;

            if (params != null) {
                callbackName = b_2.a(params, "a", (String) null);
                callbackId = b_2.a(params, "b", 0L);
                sessionId = b_2.a(params, "c", (String) null);
                tn = b_2.a(params, "d", (String) null);
            }

            if (tn == null) {
                return a(2);
            }

            // 启动银联支付控件，支付结果通过广播返回
            UPPayAssistEx.startPay(webView.getActivity(), null, null, tn, "00");
            JSONObject result = a(0);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.unionpay.plugin.payend.quavavel_Action");
            BroadcastReceiver pending = new QuavavelResultReceiver(this, appContext);

            appContext.registerReceiver(pending, filter);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return a(3);
    }

}
