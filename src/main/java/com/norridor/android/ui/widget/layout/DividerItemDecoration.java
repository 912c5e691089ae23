/*
 * Draws a divider drawable at the bottom of each attached RecyclerView child, spanning the
 * parent's width inside its horizontal padding.
 */
package com.norridor.android.ui.widget.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norridor.android.R;

/**
 * Description  : RecyclerView间的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    private Drawable divider;

    public DividerItemDecoration(Context context){
        divider = context.getResources().getDrawable(R.drawable.shape_divider_1px);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    /**
     * Drawing after the children puts the divider on top of them.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider ends at the bottom margin edge. Child bottom 200, margin 0 and intrinsic
            // height 1 give a band from 199 to 200, overlapping the child's last pixel row.
            final int top = child.getBottom() + params.bottomMargin- divider.getIntrinsicHeight();
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }
}
