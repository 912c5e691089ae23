/*
 * Action that accepts any request and does nothing.
 */
package net.jallarel.quavavel.android.jsapi;

import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

/**
 * 空的接口<br>
 */
public class EmptyHandler extends WebJsAction {

    @Override
    protected JSONObject execute(WebView webview,
            WebJsActionMessage context, JSONObject jsonobj) {

        // Always returns null and never builds a result object.
        return null;
    }

}
