/*
 * ScrollView that can cap its own height. A nonzero maximum read from the layout attributes
 * replaces the parent's height constraint with an at-most limit.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.norridor.android.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Stays zero when the attribute is unset or the view is built in code, and then measuring is
     * unchanged.
     */
    private float maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        if (ta != null) {
            maxHeight = ta.getDimension(0, 0);
            ta.recycle();
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        if (ta != null) {
            maxHeight = ta.getDimension(0, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxHeight 200px the height spec becomes AT_MOST 200 whatever the parent passed, so
        // a parent offering exactly 500 still gets a view no taller than 200.
        super.onMeasure(widthMeasureSpec, maxHeight != 0 ? MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

}
