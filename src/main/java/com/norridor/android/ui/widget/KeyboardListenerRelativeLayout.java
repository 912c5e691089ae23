/*
 * Registers itself as a global layout listener while attached. On every layout pass it measures
 * how far the bottom of the visible window frame lies above the bottom of the root view, and takes
 * that gap as the keyboard height. Only changes are reported, so the listener hears once per show,
 * hide or resize and not on every layout.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen with an input box: it watches the visible part of the window and tells
 * its listener the soft keyboard's height each time it changes (0 once the keyboard is hidden).
 */
public class KeyboardListenerRelativeLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {

        void onKeyboardHeightChanged(int height);
    }

    private final Rect visibleFrame = new Rect();
    private KeyboardListener listener;
    private int keyboardHeight;

    public KeyboardListenerRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener on attach and removing it on detach ties the callbacks to the time
        // the view is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = getRootView().getHeight();
        // With a root height of 1920 and a visible bottom of 1100, the height is 820, which is
        // above 1920 / 4 = 480 and is reported; a bottom of 1800 gives 120, which becomes 0.
        int height = screenHeight - visibleFrame.bottom;
        // Less than a quarter of the screen is a navigation bar, not a keyboard.
        if (height < screenHeight / 4) {
            height = 0;
        }
        // keyboardHeight starts at 0, so the first call comes only when a keyboard first appears.
        if (height != keyboardHeight) {
            keyboardHeight = height;
            if (listener != null) {
                listener.onKeyboardHeightChanged(height);
            }
        }
    }
}
