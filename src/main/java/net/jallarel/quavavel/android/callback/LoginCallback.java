/*
 * Receives login results; account is null whenever code is not 0.
 */
package net.jallarel.quavavel.android.callback;

import net.jallarel.quavavel.android.model.AccountInfo;

/**
 * 登录结果回调：code 为 0 表示成功，此时 account 为登录的账号
 */
public interface LoginCallback {
    void onLoginResult(int code, String message, AccountInfo account);
}
