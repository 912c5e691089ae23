/*
 * Shows game tab names through a shared pattern string and highlights the tab at selectedIndex.
 * Clicking a row passes the tab and its position to the ItemClickListener. setSelectedIndex stores
 * the index and refreshes the list, so the highlight moves.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.ListItem_GameTabs;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class GameTabsAdapter extends ListAdapter2<ListItem_GameTabs> implements View.OnClickListener {

    private ItemClickListener<ListItem_GameTabs> listener;

    /**
     * Starts at 0, so the first tab is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;

    public GameTabsAdapter(Context context,int selectedIndex , List<ListItem_GameTabs> mItems, ItemClickListener<ListItem_GameTabs> listener) {
        super(context, mItems);
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameTabsHolder holder;
        if (convertView == null) {
            holder = new GameTabsHolder();
            convertView = inflater.inflate(R.layout.listitem_game_tab, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_list_item_game_tab);
            convertView.setTag(holder);
        } else {
            holder = (GameTabsHolder) convertView.getTag();
        }

        ListItem_GameTabs item = items.get(position);
        // A null entry is skipped: no text, colour, position tag or click handler is set for it.
        if (item != null) {
            String text = String.format(convertView.getResources().getString(R.string.order_by_game_tab), item.getName());
            holder.label.setText(text);
            if (position == selectedIndex) {
                holder.label.setTextColor(convertView.getResources().getColor(R.color.common_blue_checked));
            } else {
                holder.label.setTextColor(convertView.getResources().getColor(R.color.selector_text_btn_white));
            }

            convertView.setTag(-978637, position);
            convertView.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(-978637);
        if (tag != null && tag instanceof Integer) {
            int pos = (Integer) tag;
            // The item is read from items at click time, so it reflects the list as it stands
            // then.
            ListItem_GameTabs item = items.get(pos);
            if (listener != null) {
                listener.onItemClick2(item, v, pos);
            }
        }
    }

    private static class GameTabsHolder {
        private TextView label;
    }
}
