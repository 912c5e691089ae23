/*
 * Defines the sectioned-list adapter contract: one call maps a list position to its section id,
 * and the other builds the header view shown for that section.
 */
package com.norridor.android.ui.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into sections: items with the same header id share one header
 * view, which a StickyListHeadersListViewExpandable shows above the section and keeps at the top
 * while the section is scrolled.
 */
public interface StickyHeaderAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
