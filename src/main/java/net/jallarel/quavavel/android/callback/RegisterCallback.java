/*
 * Receives registration results; type is the registration kind sent with the request.
 */
package net.jallarel.quavavel.android.callback;

import net.jallarel.quavavel.android.model.AccountInfo;

/**
 * 注册结果回调：sdkStatus 为 0 表示成功
 */
public interface RegisterCallback {
    void onRegisterResult(int type, int sdkStatus, String errString, AccountInfo account);
}
