/*
 * Keeps one optional listener, set or replaced through setOnScrollChange, and passes every
 * onScrollChanged call on to it after WebView's own handling.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.norridor.android.task.callback.ViewBoundsListener;

/**
 * WebView that tells a listener its new and old scroll position each time the page scrolls.
 */
public class FixScrollWebView extends WebView {

    private ViewBoundsListener scrollListener;

    public FixScrollWebView(Context context) {
        super(context);
    }

    public FixScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChange(ViewBoundsListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // l and t are the new horizontal and vertical scroll offsets in pixels, and oldl and
            // oldt the previous ones, so t - oldt above 0 means the page content moved up.
            scrollListener.onBoundsChanged(this, l, t, oldl, oldt);
        }
    }
}
