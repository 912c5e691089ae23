// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): the layout that
// watches its pullable views. It takes the place of the first pullable view inside the container
// (keeping that view's layout parameters, so the container's own layout stays as it was) and holds
// it. A downward drag that starts on a pullable view which is ready for pull (its class's
// ViewDelegate says so, or else the view cannot scroll up any more) is a pull; once it has gone the
// options' share of the layout's height, the layout is refreshing and the listener is told. A bar
// along the top shows the pull's progress and, at full width, a running refresh.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final Paint barPaint = new Paint();
    private final List<View> pullableViews = new ArrayList<View>();
    private final Map<Class<?>, ViewDelegate> delegates = new HashMap<Class<?>, ViewDelegate>();
    private OnRefreshListener listener;
    private Options options;

    private View pulledView;
    private float initialX;
    private float initialY;
    private boolean pulling;
    private float progress;
    private boolean refreshing;

    public PullToRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barPaint.setColor(0xFF33B5E5);
    }

    void setup(ViewGroup container, List<View> views, OnRefreshListener listener, Options options,
               Map<Class<?>, ViewDelegate> delegates) {
        this.pullableViews.addAll(views);
        this.listener = listener;
        this.options = options;
        this.delegates.putAll(delegates);
        if (getParent() != null) {
            return;
        }
        // The library moves every child of the insert-into container into the layout and adds the
        // layout to that container at full size; this stub moves only the first pullable view
        // found inside the container and keeps that view's layout parameters.
        for (View view : views) {
            if (view != container && isInside(view, container)) {
                ViewGroup parent = (ViewGroup) view.getParent();
                int index = parent.indexOfChild(view);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                parent.removeViewAt(index);
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                parent.addView(this, index, params);
                return;
            }
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pull = track(ev);
        return pull || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && pulledView != null);
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                initialX = ev.getX();
                initialY = ev.getY();
                pulledView = refreshing || listener == null || !isEnabled() ? null : pullableViewAt(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulledView == null) {
                    break;
                }
                float dy = ev.getY() - initialY;
                if (!pulling) {
                    Rect rect = rectOf(pulledView);
                    if (dy > touchSlop && dy > Math.abs(ev.getX() - initialX)
                            && isReadyForPull(pulledView, ev.getX() - rect.left, ev.getY() - rect.top)) {
                        pulling = true;
                        initialY = ev.getY();
                    }
                } else {
                    progress = Math.max(0f, dy / (getHeight() * options.getRefreshScrollDistance()));
                    if (progress >= 1f) {
                        View view = pulledView;
                        reset();
                        refreshing = true;
                        listener.onRefreshStarted(view);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        return pulling;
    }

    private void reset() {
        pulling = false;
        pulledView = null;
        progress = 0f;
        invalidate();
    }

    private boolean isReadyForPull(View view, float x, float y) {
        for (Map.Entry<Class<?>, ViewDelegate> entry : delegates.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                return entry.getValue().isReadyForPull(view, x, y);
            }
        }
        return !ViewCompat.canScrollVertically(view, -1);
    }

    private View pullableViewAt(float x, float y) {
        for (View view : pullableViews) {
            if (view.isShown() && isInside(view, this)
                    && rectOf(view).contains((int) x + getScrollX(), (int) y + getScrollY())) {
                return view;
            }
        }
        return null;
    }

    private Rect rectOf(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    private static boolean isInside(View view, ViewGroup group) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The library shows pull progress and a running refresh in a header view over the action
        // bar; this stub only draws a 4dp bar along the top of the layout.
        if (pulling || refreshing) {
            float width = refreshing ? getWidth() : getWidth() * Math.min(progress, 1f);
            float height = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + width, getScrollY() + height, barPaint);
        }
    }
}
