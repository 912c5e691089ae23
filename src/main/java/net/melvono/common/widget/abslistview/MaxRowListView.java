/*
 * Caps the height of a NoBugListView at maxRows times the height of its first item, the same way
 * MaxRowGridView does for grids. maxRows comes from the android:maxRows attribute or setMaxRows;
 * adjustHeight converts it into maxHeight on size changes and when the count is set. onMeasure
 * first measures the full content and then clamps to maxHeight.
 */
package net.melvono.common.widget.abslistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.common.ui.res.R;

public class MaxRowListView extends NoBugListView {
    /**
     * Zero means no cap.
     */
    private int maxHeight;
    private int maxRows;

    public MaxRowListView(Context context) {
        super(context);
    }

    public MaxRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxAdapterView);
        // Defaults to 0, leaving the list uncapped.
        maxRows = a.getInt(R.styleable.MaxAdapterView_android_maxRows, 0);
        a.recycle();
    }

    public MaxRowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxAdapterView);
        maxRows = a.getInt(R.styleable.MaxAdapterView_android_maxRows, 0);
        a.recycle();
    }

    private void adjustHeight(int maxRows) {
        // Zero and negative counts leave maxHeight unchanged; with no more than maxRows items the
        // previous cap also stays.
        if (maxRows == 0)    // optimize
            return;

        final Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        if (maxRows > 0 && adapter.getCount() > maxRows) {
            this.maxHeight = 0;
            // Item 0 measured unconstrained sets the row height; dividers are not counted.
            // Example: 60 px rows, maxRows 4 and 9 items give maxHeight 240.
            View view = adapter.getView(0, null, MaxRowListView.this);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int itemHeight = view.getMeasuredHeight();
            this.maxHeight = itemHeight * maxRows;
            requestLayout();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxRows() {
        return maxRows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The large AT_MOST size lets the list report its whole content height so the check below
        // can compare it with maxHeight.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST));
        if (maxHeight != 0 && getMeasuredHeight() > maxHeight) {
            // Width comes from the incoming spec's size rather than from the measured width.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        adjustHeight(maxRows);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        // Applies immediately if an adapter is set; otherwise the next size change does it.
        adjustHeight(maxRows);
    }
}
