/*
 * Handles a JavaScript request to close the browser hosting the web view. It returns code 0 once
 * the close request has been passed to BrowserUtil, and code 3 when the web view or message is
 * null or an exception is thrown.
 */
package net.jallarel.quavavel.android.jsapi;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.util.BrowserUtil;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

public class CloseBrowserHandler extends WebJsAction {

    @Override
    protected JSONObject execute(WebView webview,
            WebJsActionMessage context, JSONObject params) {
        try {
            if (webview == null) {
                return createResult(3);
            }

            if (context == null) {
                return createResult(3);
            }

            // Params are ignored; only the hosting activity is needed to close the browser.
            BrowserUtil.closeBrowser(webview.getActivity());

            return createResult(0);
        } catch (Exception e) {
            Logger.e(e);
        }
        return createResult(3);
    }

}
