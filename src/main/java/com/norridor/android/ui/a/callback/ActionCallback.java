/*
 * Two-way callback for a confirm or cancel choice.
 */
package com.norridor.android.ui.a.callback;

public interface ActionCallback {

	void onConfirm();

	void onCancel();
}
