/*
 * Keeps a locked flag that lock sets and unlock clears. The caller must call unlock once its
 * request ends, or the button stays dead.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that ignores clicks while locked, so a request it started is not sent twice before its
 * answer unlocks it.
 */
public class ClickSafeButton extends Button {

    private boolean locked;

    public ClickSafeButton(Context context) {
        super(context);
    }

    public ClickSafeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickSafeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public boolean performClick() {
        // Short-circuits: while locked, super.performClick never runs, so no listener fires and
        // false is returned.
        return !locked && super.performClick();
    }
}
