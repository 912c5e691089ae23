/*
 * Hands a JsObject and its JsRequest to the JsManager obtained for the browser's application
 * context when run, logging any error instead of letting it escape.
 */
package net.jallarel.quavavel.android.api;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.webjs.core.js.JsObject;
import net.youmi.android.libs.webjs.core.js.JsRequest;
import net.youmi.android.libs.webjs.manager.js.JsManager;

class RegisterWebJsTask implements Runnable {
    final QuavavelBrowser browser;
    final JsObject jsObject;
    final JsRequest request;

    RegisterWebJsTask(QuavavelBrowser browser, JsObject jsObject, JsRequest request) {
        this.browser = browser;
        this.jsObject = jsObject;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // The manager is fetched through getInstance on every run rather than kept in a field.
            JsManager.getInstance(
                    browser.getApplicationContext()).execute(jsObject, request);
        } catch (Throwable e) {
            Logger.e(e);
        }
    }
}
