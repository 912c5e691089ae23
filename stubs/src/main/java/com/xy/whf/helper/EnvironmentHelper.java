// Stand-in for the WHF pay-later SDK (com.xy.whf.helper.EnvironmentHelper): picks the test or the
// live environment of the payment service, which is not rebuilt here.
package com.xy.whf.helper;

public class EnvironmentHelper {

    private static boolean test;

    public static void setTest(boolean test) {
        EnvironmentHelper.test = test;
    }
}
