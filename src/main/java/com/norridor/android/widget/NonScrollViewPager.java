/*
 * A ViewPager whose swiping is off unless setIsScrollable(true) is called. While off, it never
 * intercepts touches, so child views get them. Its own touch handling then only records the down
 * point and reports whether the gesture ended more horizontal than vertical. While on, both touch
 * methods defer to ViewPager.
 */
package com.norridor.android.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonScrollViewPager extends ViewPager {
    boolean scrollable;

    private float downX;
    private float downY;
    private int pointerId;

    public NonScrollViewPager(Context context) {
        super(context);
        scrollable = false;
    }

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollable = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            return super.onTouchEvent(event);
        } else {
            // Masking drops the pointer-index bits from the action value before the switch.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Saves the first pointer's id so ACTION_UP can read that same finger's
                    // position.
                    pointerId = MotionEventCompat.getPointerId(event, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
                    float x = MotionEventCompat.getX(event, pointerIndex);
                    float y = MotionEventCompat.getY(event, pointerIndex);
                    float moveX = Math.abs(x - downX);
                    float moveY = Math.abs(y - downY);

                    // Example: down at (10, 10) and up at (50, 20) give moveX 40 and moveY 10, so
                    // the event is reported handled; a tie counts as vertical and returns false.
                    if (moveX > moveY)
                        return true;
                    return false;
            }
            return false;
        }
    }

    public void setIsScrollable(boolean isScrollable) {
        scrollable = isScrollable;
    }

}
