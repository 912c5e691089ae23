/*
 * Caps a GridView's height at maxRows times the height of its first item. maxRows comes from the
 * android:maxRows attribute or from setMaxRows. adjustHeight turns it into maxHeight when the size
 * changes or the row count is set, and onMeasure measures the full content and then clamps to
 * maxHeight. setMaxHeight sets the cap directly.
 */
package net.melvono.common.widget.abslistview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.common.ui.res.R;

public class MaxRowGridView extends GridView {

    /**
     * Zero means no cap; onMeasure clamps only when it is non-zero.
     */
    protected int maxHeight;
    protected int maxRows;

    public MaxRowGridView(Context context) {
        super(context);
    }

    public MaxRowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxAdapterView);
        // Defaults to 0, which leaves the grid uncapped.
        maxRows = a.getInt(R.styleable.MaxAdapterView_android_maxRows, 0);
        a.recycle();
    }

    public MaxRowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxAdapterView);
        maxRows = a.getInt(R.styleable.MaxAdapterView_android_maxRows, 0);
        a.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxRowGridView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void adjustHeight(int maxRows) {
        // Zero and negative counts leave maxHeight as it is; when the adapter holds no more than
        // maxRows items the earlier cap also stays.
        if (maxRows == 0)    // optimize
            return;

        final Adapter adapter = getAdapter();
        if (adapter == null)
            return;

        if (maxRows > 0 && adapter.getCount() > maxRows) {
            this.maxHeight = 0;
            // The height of item 0, measured without constraints, stands for every row. Example:
            // 48 px items with maxRows 3 and 10 items give maxHeight 144.
            View view = adapter.getView(0, null, MaxRowGridView.this);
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
        // Integer.MAX_VALUE >> 2 fits within a MeasureSpec's size bits and is large enough that
        // the grid measures its full content height before the clamp below.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST));
        if (maxHeight != 0 && getMeasuredHeight() > maxHeight) {
            // Width is taken from the incoming spec's size, not from the width measured above.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Recomputed after every size change, so a cap follows the adapter's contents once the
        // view has been laid out.
        adjustHeight(maxRows);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        // Takes effect at once if an adapter is already set; otherwise the next size change
        // applies it.
        adjustHeight(maxRows);
    }

}
