/*
 * Gets the new count as a String, not a number.
 */
package com.norridor.android.listener;

public interface EssayCountListener {

    void onCountChanged(String count);
}
