/*
 * Starts a payment with the pay library on whatever thread runs it, using the target WebView's
 * activity, the shared app key and the owner's order number.
 */
package net.jallarel.quavavel.android.jsapi;

import com.xy.whf.pay.WhfPay;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

/**
 * 玩后付支付：结果经 WhfPayAction.result 回到页面
 */
class PayTask implements Runnable {

    final WhfPayAction owner;

    final WebView target;

    PayTask(WhfPayAction owner, WebView target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        try {
            // owner is passed as the last argument, so the payment result reaches WhfPayAction and
            // not this task.
            WhfPay.getInstance().pay(target.getActivity(), WhfPayAction.appKey, owner.orderNumber, owner);
        } catch (Throwable e) {
            // Any Throwable, including Errors, is logged and swallowed, so run() never throws to
            // the thread or handler that runs it.
            Logger.e(e);
        }
    }
}
