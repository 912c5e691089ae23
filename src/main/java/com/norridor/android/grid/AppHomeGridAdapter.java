/*
 * Binds app entries into grid cells that show an icon, a name, a size text and a download button,
 * and keeps the button's state and progress in step with outside download events. While binding,
 * getView records each item in appInfos and each button in downloadButtons, both keyed by the
 * item's owkUrl. It also tags the button with that URL under -61167. refreshPackageStatus,
 * updateDownloadStatus and updateProgress later look in those maps, update the entry or the
 * button, and call notifyDataSetChanged. Taps on a cell or on its button reach onClick, which
 * passes the item at the tagged position to the listener.
 */
package com.norridor.android.grid;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.ui.widget.download.DownloadButtonNew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melvono.common.adapter.ListAdapter2;

public class AppHomeGridAdapter extends ListAdapter2<ListItem_App> implements View.OnClickListener {

    private ItemClickListener<ListItem_App> listener;
    /**
     * Items bound by getView, keyed by owkUrl; entries are added on every bind and removed only by
     * release.
     */
    private HashMap<String, SimpleAppInfo> appInfos;
    /**
     * Last button bound for each owkUrl; an entry can still point at a button that was recycled
     * for another URL, which findDownloadButton filters out.
     */
    private HashMap<String, DownloadButtonNew> downloadButtons;
    private Fragment fragment;

    public AppHomeGridAdapter(Fragment fragment, Context context, List<ListItem_App> list, ItemClickListener<ListItem_App> listItemGetterItemClickListener) {
        super(context, list);
        listener = listItemGetterItemClickListener;
        appInfos = new HashMap<String, SimpleAppInfo>();
        downloadButtons = new HashMap<String, DownloadButtonNew>();
        this.fragment = fragment;

    }

    /**
     * Returns the button only if its -61167 tag still equals the key. For example, a button bound
     * to URL A and later recycled for URL B is still stored under A, but its tag reads B, so the
     * lookup for A returns null.
     */
    private DownloadButtonNew findDownloadButton(String owkUrl) {
        DownloadButtonNew button = downloadButtons.get(owkUrl);
        //按钮被复用后tag会变成别的owkUrl，说明此时列表已经不显示这个对象了，
        //所以不应该去更新这个对象的进度。
        if (button != null) {
            Object owkUrlTag = button.getTag(-61167);
            if (owkUrlTag != null && owkUrlTag instanceof String
                    && ((String) owkUrlTag).equals(owkUrl)) {
                return button;
            }
        }
        return null;
    }

    @Override
    public void release() {
        // Clears appInfos and items but leaves downloadButtons as it is.
        if (appInfos != null) {
            appInfos.clear();
        }
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    /**
     * Re-initialises the status of every recorded entry whose package name matches; null or empty
     * names do nothing. notifyDataSetChanged runs once for each match, so two matching entries
     * cause two redraw requests.
     */
    public void refreshPackageStatus(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Set<Map.Entry<String, SimpleAppInfo>> set = appInfos.entrySet();
            for (Map.Entry<String, SimpleAppInfo> entry : set) {
                if (packageName.equals(entry.getValue().getPackageName())) {
                    entry.getValue().initAppInfoStatus(context);
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets progress and requests a redraw only when findDownloadButton still finds a button bound
     * to this key; otherwise the call does nothing.
     */
    public void updateProgress(String packageName, int percent) {

        DownloadButtonNew button = findDownloadButton(packageName);
        if (button != null) {
            button.setProgress(percent);
            this.notifyDataSetChanged();
        }

    }

    /**
     * URLs that getView never bound are ignored.
     */
    public void updateDownloadStatus(String owkUrl, DownloadStatus downloadStatus) {
        SimpleAppInfo info = appInfos.get(owkUrl);
        if (info != null) {
            info.setDownloadStatus(downloadStatus);
            info.initAppInfoStatus(context);
            this.notifyDataSetChanged();
        }
    }

    static class AppHomeViewHolder {
        ImageView icon;
        TextView name;
        TextView subtitle;
        DownloadButtonNew downloadButton;
    }

    /**
     * always called on gui thread
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppHomeViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.griditem_app_home, null);
            holder = new AppHomeViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_grid_app_home_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_grid_app_home_name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_grid_app_home_subtitle);
            holder.downloadButton = (DownloadButtonNew) convertView.findViewById(R.id.dtv_grid_app_home_download);
            convertView.setTag(holder);
        } else {
            holder = (AppHomeViewHolder) convertView.getTag();
        }
        ListItem_App item = items.get(position);
        String owkUrl = item.getOwkUrl();
        String icon = item.getAppIcon();
        Object oldUrl = holder.icon.getTag(-61167);
        // The placeholder replaces the old icon only when the recycled cell last held a different
        // URL.
        if (oldUrl != null && !oldUrl.equals(icon)) {
            holder.icon.setImageResource(R.drawable.ic_loading);
        }
        holder.icon.setTag(-61167, icon);
        Glide.with(fragment)
                .load(icon)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.icon);

        holder.name.setText(item.getAppName());
        holder.subtitle.setText(item.getApkSizeStr());

        holder.downloadButton.setOnClickListener(this);
        holder.downloadButton.setTag(-978637, position);

        // The status comes from the item itself, the same object stored into appInfos below, so
        // status changes made through appInfos show on the next bind.
        holder.downloadButton.setStatus(item.getAppStatus());

        appInfos.put(item.getOwkUrl(), item);

        convertView.setOnClickListener(this);
        convertView.setTag(-978637, position);

        // Setting the tag in the same bind as the map entry keeps the two in agreement, which
        // findDownloadButton relies on.
        holder.downloadButton.setTag(-61167, owkUrl);
        downloadButtons.put(owkUrl, holder.downloadButton);

        // Progress is read from DownloadManager on each bind, so a recycled button shows the
        // progress of the URL it now holds.
        int progress = DownloadManager.getInstance(context).getProgress(owkUrl);
        holder.downloadButton.setProgress(progress);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            // Both the cell and its download button carry the position under -978637, so this one
            // handler serves both, and the listener tells them apart by the view it receives.
            Object tag = v.getTag(-978637);
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // The size check skips positions tagged before the list shrank; any exception,
                // including one thrown after release has set items to null, is swallowed below.
                if (position < items.size()) {
                    ListItem_App item = items.get(position);
                    if (listener != null) {
                        listener.onItemClick2(item, v, position);
                    }
                }

            }
        } catch (Exception e) {}
    }
}
