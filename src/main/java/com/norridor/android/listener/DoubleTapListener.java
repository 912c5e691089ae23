/*
 * Gets the tapped view, so one listener can serve several views.
 */
package com.norridor.android.listener;

import android.view.View;

/**
 * Held by DoubleTapTextView, which calls it on a double tap.
 */
public interface DoubleTapListener {
    void onDoubleTap(View view);
}
