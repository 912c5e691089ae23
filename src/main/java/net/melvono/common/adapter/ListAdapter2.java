/*
 * Base adapter for ListView or GridView. It owns a mutable item list and leaves row views to
 * subclasses. setData and addItems change the list without notifying, so callers follow them with
 * refresh, which sends the notification on the main thread whatever thread calls it.
 * setLoadingImage tags each ImageView with the url it shows. A reused row is then cleared and
 * given a placeholder only when its url changes.
 */
package net.melvono.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListView/GridView 的数据适配器: 持有 context, inflater 和数据列表
 *
 * @param <T> 列表项类型
 */
public abstract class ListAdapter2<T> extends BaseAdapter {
    /**
     * 图片 url 在 ImageView 上的 tag key
     */
    public static final int TAG_IMAGE_URL = -61167;

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * 数据列表; 子类可以在 release() 中置为 null
     */
    protected List<T> items;

    public ListAdapter2(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The array is copied into a new ArrayList because Arrays.asList on its own is fixed-size, and
     * the clear in setData or the addAll in addItems would throw on it.
     */
    public ListAdapter2(Context context, T[] items) {
        this(context, new ArrayList<>(Arrays.asList(items)));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null once items is null; otherwise an out-of-range position throws from the
        // list.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    /**
     * 替换全部数据
     */
    public void setData(List<T> data) {
        // If the adapter already holds this very list, it returns at once, because clearing first
        // would wipe the data being copied.
        if (data == items) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // The contents are copied into the held list, so later changes to data do not reach the
        // adapter; a null data leaves the list empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    /**
     * 追加数据
     */
    public void addItems(List<T> data) {
        // Does nothing once items is null, for example after a subclass's release has dropped it.
        if (items != null && data != null) {
            items.addAll(data);
        }
    }

    /**
     * 刷新列表, 可在任意线程调用
     */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            // Off the main thread the notification is posted to the main Looper rather than called
            // directly, since adapter change notifications must run there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 释放资源, 由列表页面销毁时调用
     */
    public void release() {
    }

    /**
     * 图片加载前的准备: url 变化时取消旧的加载并显示占位图, 再记下新的 url
     */
    protected static void setLoadingImage(ImageView view, String url, int placeholderRes) {
        if (view == null) {
            return;
        }
        Object oldUrl = view.getTag(TAG_IMAGE_URL);
        // A null tag means the first bind; a different url means the view was reused for another
        // item.
        if (oldUrl == null || !oldUrl.equals(url)) {
            // Cancels any pending load into this view, so a late image for the old url cannot
            // replace the new one.
            Glide.clear(view);
            view.setImageResource(placeholderRes);
        }
        // Always stored, so a null url is saved as null and the next call clears and shows the
        // placeholder again.
        view.setTag(TAG_IMAGE_URL, url);
    }
}
