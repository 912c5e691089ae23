// Stand-in for the UnionPay plugin (com.unionpay.UPPayAssistEx), a payment service that is not
// rebuilt here. startPay() answers through the same result broadcast the handler listens for, with
// msg "cancel", so nothing is ever paid. Only a test's own call to setNextResultForTest changes
// the next answer ("success", "fail" or "cancel").
package com.unionpay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {

    static final String ACTION_PAY_END = "com.unionpay.plugin.payend.quavavel_Action";

    private static String nextResult;

    /** For tests only: the msg of the next result broadcast. */
    public static void setNextResultForTest(String msg) {
        nextResult = msg;
    }

    /**
     * spId, sysProvider, tn and mode are never read here, whereas the real plugin opens its
     * payment screen for the given tn in the given mode.
     */
    public static int startPay(final Context context, String spId, String sysProvider, String tn, String mode) {
        final String msg = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        // Posted, so the result arrives after the caller has registered its receiver, as it does
        // when the plugin's own screen finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(ACTION_PAY_END).putExtra("msg", msg));
            }
        });
        return 0;
    }
}
