// Stand-in for the WHF pay-later SDK (com.xy.whf.pay.ResultListener): the result of a payment.
package com.xy.whf.pay;

public interface ResultListener {

    void result(int code, String info);
}
