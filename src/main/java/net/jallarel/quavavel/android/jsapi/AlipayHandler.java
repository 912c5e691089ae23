package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.b.a.b_2;
import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

public class AlipayHandler extends f {

    String payInfo;

    String callbackName;

    long callbackId;

    String webViewId;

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

            payInfo = null;

            if (params != null) {
                callbackName = b_2.a(params, "a", (String) null);
                callbackId = b_2.a(params, "b", 0L);
                webViewId = b_2.a(params, "c", (String) null);
                payInfo = b_2.a(params, "d", (String) null);
            }

            if (payInfo == null) {
                return a(2);
            }

            AlipayTask alipay = new AlipayTask(this, webView);
            new Thread(alipay).start();

            return a(0);

        } catch (Exception e) {
            Logger.e(e);
        }
        return a(3);
    }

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
                b.append("javascript:").append(callbackName).append("(").append(callbackId).append(",").append(obj).append(")");
                String script = b.toString();
                net.youmi.android.libs.webjs.e.f.a_2.a().a(webViewId, script);
            }
        }
    }

}
