/*
 * Receives the two values the user confirmed: a user name and a mobile number.
 */
package com.norridor.android.listener;

public interface OnConfirmListener {

    void onConfirm(String userName, String mobile);
}
