/*
 * maskString keeps the first three and last four of 11 characters and two at each end of 7, with
 * stars between; it returns 4 characters unchanged and null as an empty string.
 */
package com.norridor.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The account screens show a bound mobile number through StringMasker. */
public class StringMaskerTest {

    @Test
    public void masksTheMiddleOfAMobileNumberAndLeavesShortTextAlone() {
        assertEquals("138****5678", StringMasker.maskString("13812345678"));
        assertEquals("12***67", StringMasker.maskString("1234567"));
        assertEquals("1234", StringMasker.maskString("1234"));
        assertEquals("", StringMasker.maskString(null));
    }
}
