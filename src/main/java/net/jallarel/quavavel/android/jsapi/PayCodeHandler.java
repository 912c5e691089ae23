/*
 * Handles a JavaScript report of a pay code. Only value 1 under key "a" is accepted; it makes the
 * hosting QuavavelBrowser activity record pay code 2 and returns code 0. Every other case,
 * including a missing value, returns code 3.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

public class PayCodeHandler extends WebJsAction {

    /**
     * Kept on the handler between calls. When params is null it is not overwritten, so a value
     * stored by an earlier call is tested again.
     */
    int payCode;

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

            if (context == null) {
                return createResult(3);
            }

            if (params != null) {
                // A missing key "a" gives -1, which fails the check below and ends in code 3.
                payCode = JsonUtils.getValue(params, "a", -1);
            }

            if (payCode == 1) {
                // A hosting activity that is not a QuavavelBrowser makes this cast throw, and the
                // request ends in code 3.
                QuavavelBrowser quavavelBrowserActivity = (QuavavelBrowser) (webView.getActivity());
                quavavelBrowserActivity.setPayCode(2);
                return createResult(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return createResult(3);
    }

}
