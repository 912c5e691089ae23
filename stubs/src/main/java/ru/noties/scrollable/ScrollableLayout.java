// Stand-in for the Scrollable library (ru.noties.scrollable.ScrollableLayout): a layout whose
// content is maxScrollY taller than itself, so that scrolling it by up to maxScrollY moves its
// header out of sight and lets the content below fill it. A vertical drag scrolls the layout
// itself: upward until the header is hidden, downward until it is fully shown, except that a drag
// that starts on the content (the draggable view, or anywhere when none is set) scrolls the
// content first while the delegate says the content can still scroll up.
package ru.noties.scrollable;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ScrollableLayout extends FrameLayout {

    private final int touchSlop;
    private int maxScrollY;
    private View draggableView;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnScrollChangedListener onScrollChangedListener;
    private OnStateChangeListener onStateChangeListener;

    private float downX;
    private float lastY;
    private boolean downOnContent;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The XML attributes reach only FrameLayout here, so maxScrollY stays 0 until setMaxScrollY is
     * called, whereas the library's layout can also take it from its own attributes.
     */
    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = Math.max(0, maxScrollY);
        scrollTo(getScrollX(), getScrollY());
        requestLayout();
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    public void setDraggableView(View draggableView) {
        this.draggableView = draggableView;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScrollY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxScrollY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                downOnContent = draggableView == null || contains(draggableView, ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (!dragging) {
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                            && canScrollSelf(dy < 0 ? 1 : -1)) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                } else {
                    int delta = (int) dy;
                    scrollBy(0, -delta);
                    lastY += delta;
                }
                break;
            // The drag stops where the finger left off and no fling follows, whereas the library's
            // layout keeps scrolling with the release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && onStateChangeListener != null) {
                    onStateChangeListener.onStateChanged(getScrollY(), maxScrollY);
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    /** direction 1: the finger moves up and the header hides; -1: the header comes back. */
    private boolean canScrollSelf(int direction) {
        if (direction > 0) {
            return getScrollY() < maxScrollY;
        }
        if (getScrollY() <= 0) {
            return false;
        }
        return !(downOnContent && canScrollVerticallyDelegate != null
                && canScrollVerticallyDelegate.canScrollVertically(-1));
    }

    private boolean contains(View view, MotionEvent ev) {
        if (view.getParent() == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        try {
            offsetDescendantRectToMyCoords(view, rect);
        } catch (IllegalArgumentException notInside) {
            return false;
        }
        return rect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
    }
}
