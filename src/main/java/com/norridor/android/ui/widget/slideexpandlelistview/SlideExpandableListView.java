/*
 * Wraps every adapter it is given in ExpandableAdapter, which shows or hides each row's expandable
 * part as the row is bound and hooks the row's toggle view up to toggle. The open row is kept as a
 * position plus the view that shows it; toggle and collapse change both together, and getView
 * keeps the view in step as rows are recycled. All other adapter calls go straight to the wrapped
 * adapter.
 */
package com.norridor.android.ui.widget.slideexpandlelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows may hold a part that opens below them: a click on the row's view tagged
 * {@link #TAG_TOGGLE} opens its view tagged {@link #TAG_EXPANDABLE} and closes the one that was
 * open, so at most one row is open at a time.
 */
public class SlideExpandableListView extends ListView {

    public static final String TAG_EXPANDABLE = "expandable";
    public static final String TAG_TOGGLE = "expandable_toggle_button";

    /**
     * -1 means no row is open. expandedView can be null while a position is open, when that row is
     * scrolled out of view.
     */
    private int expandedPosition = -1;
    private View expandedView;

    public SlideExpandableListView(Context context) {
        super(context);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter starts with every row closed.
        expandedPosition = -1;
        expandedView = null;
        super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
    }

    /**
     * Closes the open row, if any.
     *
     * @return whether a row was open
     */
    public boolean collapse() {
        boolean wasOpen = expandedPosition >= 0;
        // A position counts as open even when its view is gone, so the result follows
        // expandedPosition, not expandedView.
        if (expandedView != null) {
            expandedView.setVisibility(View.GONE);
        }
        expandedView = null;
        expandedPosition = -1;
        return wasOpen;
    }

    private void toggle(int position, View part) {
        // A click on the open row's toggle closes it; a click on another row's toggle closes the
        // open row first and then opens the clicked one. With row 2 open, a click on row 5 hides
        // row 2's part, shows row 5's, and sets expandedPosition to 5.
        if (position == expandedPosition) {
            collapse();
        } else {
            collapse();
            part.setVisibility(View.VISIBLE);
            expandedView = part;
            expandedPosition = position;
        }
    }

    private class ExpandableAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        ExpandableAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The wrapped adapter may reuse convertView, so every bind sets the part's visibility
            // again instead of trusting its old state. A row without a TAG_EXPANDABLE view is
            // returned unchanged.
            View row = adapter.getView(position, convertView, parent);
            final View part = row == null ? null : row.findViewWithTag(TAG_EXPANDABLE);
            if (part != null) {
                boolean open = position == expandedPosition;
                part.setVisibility(open ? View.VISIBLE : View.GONE);
                if (open) {
                    expandedView = part;
                } else if (part == expandedView) {
                    // The open row's view was reused for another position.
                    expandedView = null;
                }
                // A new listener is set on every bind, so a click refers to the current position
                // and part.
                View toggle = row.findViewWithTag(TAG_TOGGLE);
                if (toggle != null) {
                    toggle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggle(position, part);
                        }
                    });
                }
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the wrapped adapter itself, so its notify calls reach the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
