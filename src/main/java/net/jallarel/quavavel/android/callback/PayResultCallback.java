package net.jallarel.quavavel.android.callback;

import net.jallarel.quavavel.android.model.AccountInfo;

/**
 * 支付结果回调方法
 */
public interface PayResultCallback {
    /**
     * 支付结果回调
     */
    void onPayResult(int payId, int code, String message, AccountInfo account);
}
