package net.jallarel.quavavel.android.jsapi;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.util.BrowserUtil;
import net.youmi.android.libs.webjs.e.a.b.e;

import org.json.JSONObject;

public class CloseBrowserHandler extends e {

    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webview,
            net.youmi.android.libs.webjs.e.a.b.a_2 context) {
        try {
            if (webview == null) {
                return a(3);
            }

            if (context == null) {
                return a(3);
            }

            BrowserUtil.closeBrowser(webview.getActivity());

            return a(0);
        } catch (Exception e) {
            Logger.e(e);
        }
        return a(3);
    }

}
