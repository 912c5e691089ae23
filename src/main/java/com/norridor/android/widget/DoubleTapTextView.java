/*
 * Makes a TextView hand every touch event to a GestureDetector whose listener is a
 * TapGestureListener given this view, and keeps a public DoubleTapListener that callers set with
 * setOnDoubleTapListener.
 */
package com.norridor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norridor.android.listener.DoubleTapListener;

public class DoubleTapTextView extends TextView {

    private GestureDetector gestureDetector = new GestureDetector(getContext(), new TapGestureListener(this));

    public DoubleTapListener doubleTapListener;

    public DoubleTapTextView(Context context) {
        super(context);
    }

    public DoubleTapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleTapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's verdict without calling super, so TextView's own touch handling
        // does not run on this view.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }
}
