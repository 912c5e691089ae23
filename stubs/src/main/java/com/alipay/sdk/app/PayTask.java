// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a payment service that is not rebuilt
// here. pay() returns the SDK's result string; it answers "cancelled by the user" (status 6001),
// so nothing is ever paid. Only a test's own call to setNextResultForTest changes the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String CANCELLED = "resultStatus={6001};memo={};result={}";

    private static String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result string the next pay() returns. */
    public static void setNextResultForTest(String result) {
        nextResult = result;
    }

    /**
     * Ignores orderInfo and showLoading and returns at once, while the SDK's pay runs the payment
     * and blocks until it ends.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String result = nextResult != null ? nextResult : CANCELLED;
        nextResult = null;
        return result;
    }
}
