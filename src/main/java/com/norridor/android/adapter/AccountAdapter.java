/*
 * Shows account names in a list whose rows and delete icons report clicks, with their position, to
 * an ItemClickListener, and supports substring filtering. The constructor copies the given list,
 * so filtering and removal change only the adapter's own items. The first getFilter call builds an
 * AccountFilter that snapshots the current items into allItems. Each filter pass searches that
 * snapshot, and publishResults replaces the shown items with the matches. removeItem updates both
 * the shown items and the snapshot, so a removed account does not come back on the next pass.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;

import net.melvono.common.adapter.ListAdapter2;
import net.jallarel.quavavel.android.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends ListAdapter2<AccountInfo> implements View.OnClickListener, Filterable {

    private ItemClickListener<AccountInfo> listener;

    /**
     * Full list used as the filter's source; it stays null until getFilter first runs, because the
     * AccountFilter constructor fills it.
     */
    private List<AccountInfo> allItems;

    private Filter filter;

    public AccountAdapter(Context context, List<AccountInfo> mItems, ItemClickListener<AccountInfo> listener) {
        super(context, new ArrayList<>(mItems));
        this.listener = listener;
    }

    public void removeItem(AccountInfo item) {
        items.remove(item);
        if (allItems != null) {
            allItems.remove(item);
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AccountFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_account, null);

            holder = new AccountHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_account_list_text);
            holder.deleteButton = convertView.findViewById(R.id.iv_account_list_delete);
            convertView.setTag(holder);
        } else {
            holder = (AccountHolder) convertView.getTag();
        }

        AccountInfo item = getItem(position);
        holder.text.setText(item.getAccountName());
        // The delete icon and the row store the position under the same tag key, so one onClick
        // serves both; the listener tells them apart by the view it receives.
        holder.deleteButton.setTag(-978637, position);
        holder.deleteButton.setOnClickListener(this);
        convertView.setOnClickListener(this);
        convertView.setTag(-978637, position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Exceptions thrown while reading the tag, fetching the item or calling the listener are
        // swallowed.
        try {
            Object tag = v.getTag(-978637);
            if (listener != null && tag instanceof Integer) {
                int pos = (int) tag;
                listener.onItemClick2(getItem(pos), v, pos);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private class AccountFilter extends Filter {

        /**
         * Reused across passes and cleared at the start of each one; publishResults copies it, so
         * the shown list never shares this buffer.
         */
        private List<AccountInfo> matchedItems;

        public AccountFilter() {
            allItems = new ArrayList<>(items);
            matchedItems = new ArrayList<>();
        }

        public String toAccountName(Object value) {
            return ((AccountInfo) value).getAccountName();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return toAccountName(resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if (constraint != null) {
                matchedItems.clear();
                String text = constraint.toString();
                for (AccountInfo info : allItems) {
                    // Matching is a case-sensitive substring test: "ab" matches "labs" but not
                    // "ABc", and an empty constraint matches every account.
                    if (info.getAccountName().contains(text)) {
                        matchedItems.add(info);
                    }
                }
                filterResults.values = matchedItems;
                filterResults.count = matchedItems.size();
            } else {
                // A null constraint returns the whole snapshot unfiltered.
                filterResults.values = allItems;
                filterResults.count = allItems.size();

            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<AccountInfo> filteredMobiles = (List<AccountInfo>) results.values;
            // With zero matches the shown items are left as they were; otherwise they are replaced
            // by a copy of the results.
            if (filteredMobiles != null && results.count > 0) {
                List<AccountInfo> result = new ArrayList<>(filteredMobiles);
                items.clear();
                items.addAll(result);
                notifyDataSetChanged();
            }
        }

    }

    static class AccountHolder {
        TextView text;
        View deleteButton;
    }
}
