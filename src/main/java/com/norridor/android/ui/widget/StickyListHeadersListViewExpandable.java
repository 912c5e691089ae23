/*
 * Wraps a StickyHeaderAdapter in SectionAdapter, which puts header rows between the items, and
 * passes the result on to SlideExpandableListView, which wraps it again for its expandable rows.
 * After the children are drawn, dispatchDraw draws one more header at the top: the header of the
 * first visible row's section, pushed up by the next header row once that row comes within a
 * header's height. Any other adapter passes through untouched, and nothing extra is drawn.
 */
package com.norridor.android.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.norridor.android.ui.widget.slideexpandlelistview.SlideExpandableListView;
import com.norridor.android.ui.widget.stickylistheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List with expandable rows (see SlideExpandableListView) whose adapter, when it is a
 * StickyHeaderAdapter, gets a header row before each section; the header of the section at the
 * top stays pinned there until the next header pushes it up.
 */
public class StickyListHeadersListViewExpandable extends SlideExpandableListView {

    private SectionAdapter sections;
    private View stickyHeader;

    public StickyListHeadersListViewExpandable(Context context) {
        super(context);
    }

    public StickyListHeadersListViewExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListViewExpandable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With sections, the positions the list and its listeners see are SectionAdapter rows, not
        // item indices. The cached header view is dropped because it was made for the old adapter.
        sections = adapter instanceof StickyHeaderAdapter ? new SectionAdapter(adapter) : null;
        stickyHeader = null;
        super.setAdapter(sections != null ? sections : adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        // The count check guards against a first visible position left over from a larger data
        // set.
        if (sections == null || getChildCount() == 0 || first >= sections.getCount()) {
            return;
        }
        // A header row that is fully in place needs no copy over it.
        if (sections.isHeader(first) && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // itemAt on a header row gives the item below it, and on an item row the item itself;
        // either way, getHeaderView returns that item's section header. The previous view is
        // passed back for reuse.
        int item = sections.itemAt(first);
        stickyHeader = ((StickyHeaderAdapter) sections.adapter).getHeaderView(item, stickyHeader, this);
        if (stickyHeader == null) {
            return;
        }
        // The header is measured at the list's inner width and at its own natural height, then
        // laid out at the origin; where it appears comes only from the canvas translation.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        int offset = getPaddingTop();
        // Finds the next visible header row; if its top is less than one header height below the
        // padding, the pinned header moves up by the overlap. With padding 0, a header 40 high and
        // the next header's top at 25, the offset is -15.
        for (int i = 1; i < getChildCount(); i++) {
            if (sections.isHeader(first + i)) {
                offset = Math.min(offset, getChildAt(i).getTop() - stickyHeader.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Puts a header row before the first item of each section; -1 - n in the row list stands for
     * the header above item n.
     */
    private static class SectionAdapter extends BaseAdapter {

        final ListAdapter adapter;
        /**
         * Items with header ids A, A, B give rows [-1, 0, 1, -3, 2]: the header for item 0, items
         * 0 and 1, the header for item 2, then item 2.
         */
        private final List<Integer> rows = new ArrayList<>();

        SectionAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            buildRows();
            // The rows are rebuilt before the change is passed on, so the list never reads rows
            // that belong to the old data.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    buildRows();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    buildRows();
                    notifyDataSetInvalidated();
                }
            });
        }

        private void buildRows() {
            rows.clear();
            StickyHeaderAdapter headers = (StickyHeaderAdapter) adapter;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Only neighbours are compared, so a section whose id comes back later in the list
                // gets a second header.
                if (i == 0 || headers.getHeaderId(i) != headers.getHeaderId(i - 1)) {
                    rows.add(-1 - i);
                }
                rows.add(i);
            }
        }

        boolean isHeader(int row) {
            // A row past the end counts as an item, which lets dispatchDraw ask about any position
            // without a bounds error.
            return row < rows.size() && rows.get(row) < 0;
        }

        int itemAt(int row) {
            int value = rows.get(row);
            return value < 0 ? -1 - value : value;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int row) {
            return isHeader(row) ? null : adapter.getItem(itemAt(row));
        }

        @Override
        public long getItemId(int row) {
            return isHeader(row) ? -1 : adapter.getItemId(itemAt(row));
        }

        @Override
        public int getViewTypeCount() {
            // Header rows get one extra view type, numbered right after the wrapped adapter's
            // types, so the list recycles header views only into header rows.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int row) {
            if (isHeader(row)) {
                return adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(itemAt(row));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header rows are disabled, so they take no clicks or selection.
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            return !isHeader(row) && adapter.isEnabled(itemAt(row));
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            if (isHeader(row)) {
                return ((StickyHeaderAdapter) adapter).getHeaderView(itemAt(row), convertView, parent);
            }
            return adapter.getView(itemAt(row), convertView, parent);
        }
    }
}
