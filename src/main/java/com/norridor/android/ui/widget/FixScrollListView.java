/*
 * Keeps one optional listener, set through setOnScrollChange, and forwards every onScrollChanged
 * call to it after the normal handling. A new listener replaces the old one, and null stops the
 * calls.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.norridor.android.task.callback.ViewBoundsListener;

/**
 * ListView that tells a listener each time its content scrolls.
 */
public class FixScrollListView extends ListView {

    private ViewBoundsListener scrollListener;

    public FixScrollListView(Context context) {
        super(context);
    }

    public FixScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChange(ViewBoundsListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this (with zeros) whenever its items scroll.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener gets this view together with the offsets; since they carry no item
            // positions, it has to read the list's own state to learn where the list stands.
            scrollListener.onBoundsChanged(this, l, t, oldl, oldt);
        }
    }
}
