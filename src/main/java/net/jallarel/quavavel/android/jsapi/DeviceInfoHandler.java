package net.jallarel.quavavel.android.jsapi;

import android.content.Context;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.util.DeviceUtil;
import net.youmi.android.libs.webjs.e.a.b.e;

import org.json.JSONObject;

/**
 * 获取设备属性信息<br>
 * 返回jsonobj:<br>
 * resultCode:执行结果代码<br>
 * d(data):设备属性信息，详见DeviceUtil类
 */
public class DeviceInfoHandler extends e {

    // 获取设备属性信息接口
    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webView,
            net.youmi.android.libs.webjs.e.a.b.a_2 context) {
        try {
            if (webView == null) {
                return a(3);
            }

            Context ctx = webView.getApplicationContext();
            if (ctx == null) {
                return a(3);
            }

            JSONObject result = a(0);
            result.put("d", DeviceUtil.getDeviceInfo(ctx));
            return result;

        } catch (Throwable e) {
            Logger.e(e);
        }
        return null;
    }

}
