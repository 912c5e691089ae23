/*
 * Reports the real-name dialog's result as one of two callbacks.
 */
package com.norridor.android.callback;

/**
 * The outcome of the real-name registration dialog.
 */
public interface RealNameCallback {
    void onSuccess();

    void onCancel();
}
