/*
 * Linear layout manager that sizes its RecyclerView to its content. onMeasure measures each item
 * through measureChild, sums the sizes along the scroll axis and takes the offered size across it.
 * It then adds padding and yields to an EXACTLY spec on either axis.
 */
package com.norridor.android.ui.widget.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapLinearLayoutManager extends LinearLayoutManager {
    /**
     * Per-item width and height including margins, reused for every item; measureChild leaves it
     * unchanged when no view is returned.
     */
    private int[] childSize;

    public WrapLinearLayoutManager(Context context) {
        super(context);
        childSize = new int[2];
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Padding is passed as used space, so each item gets at most the space inside it,
            // subject to its layout params.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingBottom() + getPaddingTop(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dimensions[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            // Recycles the view after measuring so the later layout pass can reuse it.
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Each item is bound and measured in turn, so cost grows with item count. The scroll axis
        // sums every item with its margins: three items of 48 px give 144 px before padding.
        // The state's count: the recycler holds only the positions that its last layout pass knows.
        for (int i = 0; i < state.getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);

            if (getOrientation() == HORIZONTAL) {
                width += childSize[0];
                // The cross axis takes the offered size once, at the first item, whatever the
                // items' own sizes.
                height = (i == 0) ? heightSize : height;
            } else {
                height += childSize[1];
                width = (i == 0) ? widthSize : width;
            }
        }

        // Padding goes only on the scroll axis; with zero items, the scroll axis is padding alone
        // and the cross axis is 0.
        if (getOrientation() == HORIZONTAL) {
            width += getPaddingLeft() + getPaddingRight();
        } else if (getOrientation() == VERTICAL) {
            height += getPaddingTop() + getPaddingBottom();
        }

        switch (widthMode) {
            // EXACTLY replaces the content size; AT_MOST and UNSPECIFIED keep the size as computed
            // above.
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
