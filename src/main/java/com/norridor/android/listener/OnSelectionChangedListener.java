/*
 * Reports the new selection by its start and end offsets.
 */
package com.norridor.android.listener;

public interface OnSelectionChangedListener {

    void onSelectionChanged(int selStart, int selEnd);
}
