/*
 * A GestureDetector listener that forwards double taps to the view's doubleTapListener field,
 * which is read again on every tap.
 */
package com.norridor.android.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands a double tap on a DoubleTapTextView to its DoubleTapListener.
 */
class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final DoubleTapTextView view;

    TapGestureListener(DoubleTapTextView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector recognises later gestures such as a double tap only if the down event is
        // claimed, so this must return true.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The listener may be unset; the tap is reported as consumed either way.
        if (view.doubleTapListener != null) {
            view.doubleTapListener.onDoubleTap(view);
        }
        return true;
    }
}
