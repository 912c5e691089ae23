/*
 * Shows three fixed sort labels (default, time, popularity) using the game-tab row layout and
 * pattern, and highlights selectedIndex. On click it maps the position to a sort key and passes
 * that key to the ItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;

import net.melvono.common.adapter.ListAdapter2;

public class SortOrderAdapter extends ListAdapter2<String> implements View.OnClickListener {

    /**
     * The order matters, because onClick maps positions 0, 1 and 2 to sort keys.
     */
    private static final String[] sortNames = {"默认","时间","热度"};

    /**
     * Starts at 0, so the first label is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;

    private ItemClickListener<String> listener;

    public SortOrderAdapter(Context context,ItemClickListener<String> listener) {
        super(context, sortNames);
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
        SortOrderHolder holder;
        if (convertView == null) {
            holder = new SortOrderHolder();
            convertView = inflater.inflate(R.layout.listitem_game_tab, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_list_item_game_tab);
            convertView.setTag(holder);
        } else {
            holder = (SortOrderHolder) convertView.getTag();
        }

        // The base adapter is built from the array, and each element is cast back to String here.
        String item = (String) items.get(position);
        String text = String.format(convertView.getResources().getString(R.string.order_by_game_tab),item);
        holder.label.setText(text);
        if (position == selectedIndex) {
            holder.label.setTextColor(convertView.getResources().getColor(R.color.common_blue_checked));
        } else {
            holder.label.setTextColor(convertView.getResources().getColor(R.color.selector_text_btn_white));
        }

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(-978637);
        if (tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            String orderStr = null;
            // Position 0 gives an empty string, 1 gives "new" and 2 gives "hot". Any other
            // position leaves orderStr null, and the listener is still called with it.
            switch (position){
                case 0:
                    orderStr = "";
                    break;
                case 1:
                    orderStr = "new";
                    break;
                case 2:
                    orderStr = "hot";
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onItemClick2(orderStr, v, position);
            }
        }
    }

    private static class SortOrderHolder {
        private TextView label;
    }
}
