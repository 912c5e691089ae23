/*
 * Receives each login result as a bare code and message, alongside LoginCallback.
 */
package net.jallarel.quavavel.android.callback;

/**
 * 账号密码验证（绑定）结果：code 为 0 表示成功
 */
public interface AuthListener {
    void onAuthResult(int code, String message);
}
