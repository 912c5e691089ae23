/*
 * Defines the SDK result codes and turns a code plus an optional server message into the text
 * shown to the user.
 */
package net.jallarel.quavavel.android.api;

/**
 * SDK 状态码及提示文字
 */
public class QuavavelSDKStatusCode {

    public static final int SUCCESS = 0;

    /**
     * 请求失败（网络不通或服务器无响应）
     */
    public static final int NETWORK_ERROR = -100;

    /**
     * 服务器返回的数据无法解析
     */
    public static final int DATA_ERROR = -101;

    /**
     * 用户提示文字；成功时为空串（不提示）。服务器给出的信息优先
     */
    public static String handlerMessage(int code, String serverMsg) {
        // SUCCESS is checked before the server message, so a successful call never shows text,
        // even when the server sent one.
        if (code == SUCCESS) {
            return "";
        }
        if (serverMsg != null && serverMsg.length() > 0) {
            return serverMsg;
        }
        // Reached only when the server message is null or empty, e.g. code 7 with msg "" falls to
        // the generic text ending in "(7)".
        switch (code) {
            case NETWORK_ERROR:
                return "网络连接失败，请稍后重试";
            case DATA_ERROR:
                return "服务器数据异常，请稍后重试";
            default:
                return "操作失败(" + code + ")";
        }
    }
}
