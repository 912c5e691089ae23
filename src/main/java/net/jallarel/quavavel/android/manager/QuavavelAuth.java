/*
 * Sends account requests to the SDK server as blocking form POSTs and turns each reply into a
 * Result with a code, message and data. It holds one static slot per callback type, so a new
 * registration replaces the previous one. The notify methods post onto the UI thread and read the
 * slot only when they run, so a callback removed in between is not called. A login result goes to
 * both the login callback and the auth listener.
 */
package net.jallarel.quavavel.android.manager;

import android.content.Context;

import java.util.List;

import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.callback.AuthCallback;
import net.jallarel.quavavel.android.callback.AuthListener;
import net.jallarel.quavavel.android.callback.LoginCallback;
import net.jallarel.quavavel.android.callback.RegisterCallback;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.result.RealNameResult;
import net.jallarel.quavavel.android.params.QuavavelParams;
import net.youmi.android.libs.base.ui.UiThreadHandler;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * SDK 服务器的账号请求（登录、注册、实名认证），以及接收结果的回调。回调在UI线程执行
 */
public class QuavavelAuth {

    private static LoginCallback loginCallback;
    private static RegisterCallback registerCallback;
    private static AuthCallback authCallback;
    private static AuthListener authListener;

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * 只在 callback 仍是当前回调时清除，不影响之后设置的回调
     */
    public static void removeLoginCallback(LoginCallback callback) {
        // Comparing by identity means a screen that is closing cannot clear a callback that a
        // newer screen has set.
        if (loginCallback == callback) {
            loginCallback = null;
        }
    }

    /**
     * Writes the same slot as setLoginCallback, so whichever is called last wins.
     */
    public static void setLoginResultListener(LoginCallback callback) {
        loginCallback = callback;
    }

    public static void setRegisterCallback(RegisterCallback callback) {
        registerCallback = callback;
    }

    public static void registerCallback(AuthCallback callback) {
        authCallback = callback;
    }

    public static void addListener(AuthListener listener) {
        authListener = listener;
    }

    public static void removeListener(AuthListener listener) {
        if (authListener == listener) {
            authListener = null;
        }
    }

    /**
     * 服务器应答：{"c":状态码,"msg":信息,"d":数据}
     */
    static class Result {
        /**
         * Holds SUCCESS, a server code or NETWORK_ERROR/DATA_ERROR; message and data stay null on
         * local failures.
         */
        int code;
        String message;
        JSONObject data;
    }

    /**
     * 以 act 指明的请求 POST 到 SDK 地址（阻塞）
     */
    static Result request(Context context, String act, String... keyValues) {
        List<NameValuePair> params = QuavavelParams.buildParams(context, ServerUrls.getSdkUrl(context));
        params.add(new BasicNameValuePair("act", act));
        // Pairs are read as key, value, ...; an odd trailing key is dropped, e.g. ("a","1","b")
        // sends only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        Result result = new Result();
        String body = HttpUtils.post(context, ServerUrls.getSdkUrl(context), params);
        // A null body from HttpUtils.post is taken to mean no response, so the result is
        // NETWORK_ERROR with no message.
        if (body == null) {
            result.code = QuavavelSDKStatusCode.NETWORK_ERROR;
            return result;
        }
        JSONObject json = JsonUtils.parse(body);
        // A reply that is not JSON, or has no "c", is treated as unreadable rather than as a
        // success.
        if (json == null || !json.has("c")) {
            result.code = QuavavelSDKStatusCode.DATA_ERROR;
            return result;
        }
        // "c" is known to be present here, so the DATA_ERROR default only applies if its value
        // cannot be read as an int.
        result.code = JsonUtils.getInt(json, "c", QuavavelSDKStatusCode.DATA_ERROR);
        result.message = JsonUtils.getString(json, "msg", (String) null);
        result.data = JsonUtils.getJsonObject(json, "d", (JSONObject) null);
        return result;
    }

    static void notifyLogin(final int code, final String message, final AccountInfo account) {
        UiThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The field is copied into a local first, so a callback cleared during this run
                // cannot cause a null dereference between the check and the call.
                LoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.onLoginResult(code, message, account);
                }
                AuthListener listener = authListener;
                if (listener != null) {
                    listener.onAuthResult(code, message);
                }
            }
        });
    }

    static void notifyRegister(final int type, final int code, final String message, final AccountInfo account) {
        UiThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RegisterCallback callback = registerCallback;
                if (callback != null) {
                    callback.onRegisterResult(type, code, message, account);
                }
            }
        });
    }

    static void notifyRealName(final int code, final String message) {
        UiThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AuthCallback callback = authCallback;
                if (callback != null) {
                    callback.onRealNameResult(new RealNameResult(code, message));
                }
            }
        });
    }
}
