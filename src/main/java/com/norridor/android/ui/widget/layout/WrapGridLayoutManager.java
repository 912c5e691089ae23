/*
 * Grid layout manager that sizes its RecyclerView to its content. onMeasure binds and measures
 * every item through measureChild and sums one item per row or column along the scroll axis. It
 * fills the cross axis with the offered size, adds padding, and lets an EXACTLY spec override the
 * result.
 */
package com.norridor.android.ui.widget.layout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch array of width and height that measureChild overwrites for each item; if no view
     * comes back, it keeps the previous item's size.
     */
    private int[] childSize;

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        childSize = new int[2];
    }

    public WrapGridLayoutManager(Context context, int spanCount,
            int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        childSize = new int[2];
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
            int heightSpec, int[] dimensions) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The child specs subtract the manager's padding from the offered spec and follow the
            // item's own layout width and height.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingBottom() + getPaddingTop(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dimensions[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            // Hands the measured view back to the recycler so the layout pass can reuse it.
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
            int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i ++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            if (getOrientation()==HORIZONTAL) {
                // Only the first item of each line counts, so its size stands for the whole line.
                // Vertical with 3 spans and 7 items adds the heights of items 0, 3 and 6.
                width += (i%getSpanCount()==0)?childSize[0]:0;
                height = (i==0)?heightSize:height;
            } else {
                height += (i%getSpanCount()==0)?childSize[1]:0;
                width = (i==0)?widthSize:width;
            }
        }

        // With no items the loop never runs, so the scroll axis holds only padding and the cross
        // axis stays 0.
        if (getOrientation()==HORIZONTAL) {
            width += getPaddingLeft()+getPaddingRight();
        } else if (getOrientation()==VERTICAL) {
            height += getPaddingTop()+getPaddingBottom();
        }

        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
