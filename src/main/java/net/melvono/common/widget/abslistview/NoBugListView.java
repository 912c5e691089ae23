/*
 * A ListView whose dispatchDraw drops any IndexOutOfBoundsException thrown while drawing children,
 * so that frame stops drawing children instead of crashing.
 */
package net.melvono.common.widget.abslistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoBugListView extends ListView {

    public NoBugListView(Context context) {
        super(context);
    }

    public NoBugListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NoBugListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
