package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.youmi.android.libs.b.a.b_2;
import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

public class PayCodeHandler extends f {

    int payCode;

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

            if (context == null) {
                return a(3);
            }

            if (params != null) {
                payCode = b_2.a(params, "a", -1);
            }

            if (payCode == 1) {
                QuavavelBrowser quavavelBrowserActivity = (QuavavelBrowser) (webView.getActivity());
                quavavelBrowserActivity.setPayCode(2);
                return a(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return a(3);
    }

}
