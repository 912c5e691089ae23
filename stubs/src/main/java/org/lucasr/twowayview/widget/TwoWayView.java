// Stand-in for TwoWayView (org.lucasr.twowayview.widget.TwoWayView): a RecyclerView that lists its
// items in a row or a column, through a LinearLayoutManager.
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.lucasr.twowayview.TwoWayLayoutManager;

public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    /**
     * Unlike TwoWayView, this ignores the XML layout manager attribute, so every view starts as a
     * vertical list.
     */
    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);
    }

    public void setOrientation(TwoWayLayoutManager.Orientation orientation) {
        setLayoutManager(new LinearLayoutManager(getContext(),
                orientation == TwoWayLayoutManager.Orientation.HORIZONTAL
                        ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
    }
}
