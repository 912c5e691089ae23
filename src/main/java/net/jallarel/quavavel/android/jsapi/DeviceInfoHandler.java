/*
 * Answers a JavaScript request with a description of the device. It takes the application context
 * from the web view and puts DeviceUtil's device information under key "d" of a code 0 result.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.util.DeviceUtil;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

/**
 * 获取设备属性信息<br>
 * 返回jsonobj:<br>
 * resultCode:执行结果代码<br>
 * d(data):设备属性信息，详见DeviceUtil类
 */
public class DeviceInfoHandler extends WebJsAction {

    // 获取设备属性信息接口
    @Override
    protected JSONObject execute(WebView webView,
            WebJsActionMessage context, JSONObject params) {
        try {
            if (webView == null) {
                return createResult(3);
            }

            Context ctx = webView.getApplicationContext();
            if (ctx == null) {
                return createResult(3);
            }

            // Builds the success result first and then adds the data. If getDeviceInfo throws, the
            // half-built result is dropped and the catch path below runs.
            JSONObject result = createResult(0);
            result.put("d", DeviceUtil.getDeviceInfo(ctx));
            return result;

        } catch (Throwable e) {
            Logger.e(e);
        }
        // Any Throwable gives null here instead of a coded result, unlike the null checks above,
        // which return code 3.
        return null;
    }

}
