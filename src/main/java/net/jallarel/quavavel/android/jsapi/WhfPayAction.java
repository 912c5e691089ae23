/*
 * Starts a WhfPay payment from a page and reports its result back through JavaScript. initialize
 * must run first, since it stores the static appKey that execute requires and initializes the
 * WhfPay singleton. execute copies the order and callback fields into this object, checks the
 * required permissions and runs a PayTask on a new thread. The ResultListener callback result then
 * reads those same fields to build the call that JsCallbackDispatcher sends to callbackTarget.
 */
package net.jallarel.quavavel.android.jsapi;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xy.whf.helper.EnvironmentHelper;
import com.xy.whf.pay.ResultListener;
import com.xy.whf.pay.WhfPay;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.jallarel.quavavel.android.api.QuavavelSDKManager;
import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;
import net.youmi.android.libs.webjs.bridge.dispatch.JsCallbackDispatcher;

import org.json.JSONObject;

import java.util.List;

public class WhfPayAction extends WebJsAction implements ResultListener {

    static String appKey;

    public static void initialize(Context context, String appKey) {
        // A null or empty key or a null context leaves appKey unset, so later execute calls return
        // 3.
        if (context != null && appKey != null && !TextUtils.isEmpty(appKey)) {
            try {
                WhfPayAction.appKey = appKey;
                WhfPay.getInstance().initial(context);
                EnvironmentHelper.setTest(false);
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
    }

    @Override
    protected JSONObject execute(WebView target, WebJsActionMessage message, JSONObject mParams) {
        JSONObject mResult = null;

        try {
            if (target == null) {
                mResult = createResult(3);
            } else {
                Context context = target.getApplicationContext();
                if (context == null) {
                    mResult = createResult(3);
                } else if (WhfPayAction.appKey == null) {
                    mResult = createResult(3);
                } else {
                    // Reset on every call so that a request without "d" returns 2 instead of
                    // reusing an earlier order; the callback fields are not reset.
                    orderNumber = null;
                    if (mParams != null) {
                        callbackName = JsonUtils.getString(mParams, "a", (String) null);
                        callbackId = JsonUtils.getLong(mParams, "b", 0L);
                        callbackTarget = JsonUtils.getString(mParams, "c", (String) null);
                        orderNumber = JsonUtils.getString(mParams, "d", (String) null);
                    }

                    if (orderNumber == null) {
                        mResult = createResult(2);
                    } else {
                        // A target that is not a QuavavelBrowser throws here and falls into the
                        // catch, which returns 3.
                        QuavavelBrowser quavavelBrowser = (QuavavelBrowser) target;
                        List<String> mNeedRequestPermissions = QuavavelSDKManager.checkPermissions(quavavelBrowser, requiredPermissions);

                        // Any entry returned by the check leads to a toast, a permission request
                        // and result 3; the page has to call again once permission is granted.
                        if(mNeedRequestPermissions.size() > 0){
                            Toast.makeText(quavavelBrowser, "缺少必要权限,请先授权再使用玩后付支付", Toast.LENGTH_LONG).show();
                            ((QuavavelBrowser) target).requestPermission(requiredPermissions, null);
                            mResult = createResult(3);
                        }else{
                            PayTask run = new PayTask(this, target);
                            new Thread(run).start();
                            // Result 0 only means the payment thread was started; the outcome
                            // arrives later through result.
                            mResult = createResult(0);
                        }


                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            mResult = createResult(3);
        }

        return mResult;
    }

    String orderNumber;       //订单号
    /**
     * 外部传入的一个回调函数的名称
     */
    String callbackName;

    /**
     * 回调的source id
     */
    long callbackId;
    /**
     * 回调消息发送的目标
     */
    String callbackTarget;

    public static final String[] requiredPermissions = {Manifest.permission.READ_CONTACTS};

    /**
     * For order "O1", code 0 and info "ok", with callbackName "f" and callbackId 9, this sends
     * javascript:f(9,{"a":"O1","b":0,"c":"ok"}); nothing is sent when callbackName is null.
     */
    @Override
    public void result(int code, String info) {
        if (callbackName != null) {
            JSONObject result = new JSONObject();

            try {
                result.put("a", orderNumber);
                result.put("b", code);

                result.put("c", info);

            } catch (Exception ignored) {

            }
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(callbackName).append("(").append(callbackId).append(",").append(result).append(")");
            String metodRunJs = sb.toString();
            JsCallbackDispatcher.getInstance().dispatch(callbackTarget, metodRunJs);
        }
    }
}
