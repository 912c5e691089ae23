/*
 * Base RecyclerView adapter that holds a context, an inflater and the caller's data list, and
 * sends onCreateViewHolder and onBindViewHolder on to createHolder and bindHolder, which
 * subclasses write. The list is kept by reference and not copied, so changes the caller makes
 * appear after the caller notifies the adapter.
 */
package net.melvono.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * RecyclerView 的数据适配器: 持有 context, inflater 和数据列表
 *
 * @param <T> 列表项类型
 */
public abstract class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<T> dataList;

    public RecyclerListAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 见 {@link ListAdapter2#setLoadingImage(ImageView, String, int)}
     */
    protected void setLoadingImage(ImageView view, String url, int placeholderRes) {
        // Uses the same url-tag logic as ListAdapter2, so image views in both kinds of adapter are
        // cleared and refilled by the same rule.
        ListAdapter2.setLoadingImage(view, url, placeholderRes);
    }
}
