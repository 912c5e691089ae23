package net.jallarel.quavavel.android.jsapi;

import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

/**
 * 空的接口<br>
 */
public class EmptyHandler extends f {

    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webview,
            net.youmi.android.libs.webjs.e.a.b.a_2 context, JSONObject jsonobj) {

        return null;
    }

}
