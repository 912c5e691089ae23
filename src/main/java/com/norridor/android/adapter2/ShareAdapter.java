/*
 * Lists share channels as rows built in code. Each row is one TextView showing the item's label
 * with its icon drawn to the left. A click hands the ShareItem, the view and its current adapter
 * position to the ItemClickListener.
 */
package com.norridor.android.adapter2;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.sharesdk.base.ShareItem;

import java.util.List;

/**
 * 分享对话框的列表: 每行是分享渠道的图标和名称
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareHolder> {

    private List<ShareItem> items;
    private ItemClickListener<ShareItem> listener;

    public ShareAdapter(List<ShareItem> items, ItemClickListener<ShareItem> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 12dp in pixels, used both as row padding and as the gap between icon and label; 24px at
        // density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ShareHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShareHolder holder, int position) {
        final ShareItem item = items.get(position);
        holder.textView.setText(item.getLabel());
        // Icon on the left only; 0 for the other sides means no drawable there.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Position read at click time; -1 if the row has gone since binding.
                    listener.onItemClick2(item, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // No list means no rows.
        return items == null ? 0 : items.size();
    }

    static class ShareHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ShareHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
