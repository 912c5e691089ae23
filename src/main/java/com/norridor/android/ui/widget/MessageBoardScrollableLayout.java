/*
 * Adds a veto from an optional listener to ScrollableLayout's decision whether to take a touch
 * gesture; with no listener set, it behaves exactly like ScrollableLayout.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.noties.scrollable.ScrollableLayout;

/**
 * ScrollableLayout of a user zone, whose message board scrolls by itself below the header: while
 * the listener says the board is scrolling, the layout leaves the touches to it.
 */
public class MessageBoardScrollableLayout extends ScrollableLayout {

    public interface OnStateChangeListener {

        /**
         * True while the content under the hidden header is scrolled and must keep the touches.
         */
        boolean isContentScrolling();
    }

    private OnStateChangeListener interceptListener;

    public MessageBoardScrollableLayout(Context context) {
        super(context);
    }

    public MessageBoardScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBoardScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is asked on every event except the down event, so its answer should be cheap to
     * compute.
     */
    public void setInterceptListener(OnStateChangeListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event is always tracked, so that a later move starts from it.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && interceptListener != null
                && interceptListener.isContentScrolling()) {
            // false leaves the moves of this gesture to the child; once the listener reports that
            // the content has stopped scrolling, later events go through ScrollableLayout's own
            // check again, which may then intercept them.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
