/*
 * Shows a list of tags as plain TextViews built in code, one per item. Items are either
 * EssayTagData, shown by tag name, or other values, shown with String.valueOf. A click hands the
 * item, the view and its current adapter position to the ItemClickListener.
 */
package com.norridor.android.adapter2;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.EssayTagData;
import com.norridor.android.listener.ItemClickListener;

import java.util.List;

/**
 * 搜索标签的网格: 话题标签(EssayTagData)或搜索历史(String), 点击时回调该项
 */
public class SearchTagAdapter<T> extends RecyclerView.Adapter<SearchTagAdapter.TagHolder> {

    private List<T> items;
    private ItemClickListener<T> listener;

    public SearchTagAdapter(List<T> items, ItemClickListener<T> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8dp in pixels for this screen, e.g. 16px at density 2.0; the margins use half of that,
        // 8px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // One line, cut with an ellipsis at the end, so long tags keep the cell one line high.
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(parent.getResources().getColor(R.color.common_title));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        view.setLayoutParams(params);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(final TagHolder holder, int position) {
        final T item = items.get(position);
        // A null item shows as the text "null".
        holder.textView.setText(item instanceof EssayTagData ? ((EssayTagData) item).getTagName() : String.valueOf(item));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time, since rows can move after binding; it is
                    // -1 (NO_POSITION) if the row has been removed meanwhile.
                    listener.onItemClick2(item, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TagHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
