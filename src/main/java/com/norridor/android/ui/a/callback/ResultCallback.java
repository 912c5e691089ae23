/*
 * Callback that reports whether an operation succeeded.
 */
package com.norridor.android.ui.a.callback;

public interface ResultCallback {
	void onResult(boolean succeed);
}
