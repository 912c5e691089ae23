// Stand-in for the Heepay plugin (com.heepay.plugin.api.HeepayPlugin), a payment service that is
// not rebuilt here. pay() answers through the same result broadcast the handler listens for, with
// respCode "-1" (not paid). Only a test's own call to setNextResultForTest changes the next answer.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class HeepayPlugin {

    static final String ACTION_PAY_END = "com.junnet.heepay.payend.quavavel_Action";

    private static String nextRespCode;

    /** For tests only: the respCode of the next result broadcast. */
    public static void setNextResultForTest(String respCode) {
        nextRespCode = respCode;
    }

    /**
     * payInfo is ignored and no payment screen opens, while the plugin builds its payment from
     * payInfo before any result is sent.
     */
    public static void pay(final Activity activity, String payInfo) {
        final String respCode = nextRespCode != null ? nextRespCode : "-1";
        nextRespCode = null;
        // Posted, so the result arrives after the caller has registered its receiver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.sendBroadcast(new Intent(ACTION_PAY_END).putExtra("respCode", respCode));
            }
        });
    }
}
