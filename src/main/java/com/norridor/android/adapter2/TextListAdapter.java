/*
 * Shows an array of strings as centred rows, each a TextView built in code with 14dp padding and
 * 16sp text. A click hands the string, the view and its current adapter position to the
 * ItemClickListener.
 */
package com.norridor.android.adapter2;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.listener.ItemClickListener;

/**
 * 对话框中的文字列表: 每行一个选项, 点击时回调该选项和位置
 */
public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextHolder> {

    private String[] items;
    private ItemClickListener<String> listener;

    public TextListAdapter(String[] items, ItemClickListener<String> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 14dp converted to pixels for this screen, e.g. 42px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, int position) {
        // A null entry shows as empty text.
        final String item = items[position];
        holder.textView.setText(item);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position at click time, which is -1 if the row has gone; the
                    // position seen at binding could be stale.
                    listener.onItemClick2(item, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives no rows.
        return items == null ? 0 : items.length;
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextHolder(TextView view) {
            super(view);
            textView = view;
        }
    }
}
