// Stand-in for the WHF pay-later SDK (com.xy.whf.pay.WhfPay), a payment service that is not
// rebuilt here. pay() answers through the listener with CODE_CANCEL, so nothing is ever paid. Only
// a test's own call to setNextResultForTest changes the next answer.
package com.xy.whf.pay;

import android.app.Activity;
import android.content.Context;

public class WhfPay {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 2;

    private static final WhfPay INSTANCE = new WhfPay();

    private static int nextCode = CODE_CANCEL;
    private static String nextInfo = "cancel";

    private Context context;

    public static WhfPay getInstance() {
        return INSTANCE;
    }

    /** For tests only: the code and info of the next result. */
    public static void setNextResultForTest(int code, String info) {
        nextCode = code;
        nextInfo = info;
    }

    public void initial(Context context) {
        this.context = context.getApplicationContext();
    }

    public void pay(Activity activity, String appKey, String orderNumber, ResultListener listener) {
        int code = nextCode;
        String info = nextInfo;
        nextCode = CODE_CANCEL;
        nextInfo = "cancel";
        if (context == null) {
            code = CODE_CANCEL;
            info = "not initialized";
        }
        listener.result(code, info);
    }
}
