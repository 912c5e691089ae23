/*
 * Binds app rows (icon, name, tips and a download button) and keeps lookups so that download
 * events can reach the right row without rebuilding the list. As each row is bound, getView
 * records the row's item by package name, the same item by download url, and the row's action
 * button by download url. refreshByPackage and setDownloadStatus update the stored item and redraw
 * every row. setProgress writes directly to the button found for the url. Row taps and button taps
 * both carry the row position under the same tag key and are passed on to the ItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.ui.widget.download.DownloadButtonNew;
import net.melvono.common.adapter.ListAdapter2;

import java.util.HashMap;
import java.util.List;

/**
 * 首页列表部分Adapter
 */
public class AppListAdapter2 extends ListAdapter2<ListItem_App> implements View.OnClickListener {

    private Fragment fragment;
    private ItemClickListener<ListItem_App> listener;

    /**
     * Only getView fills these lookups, so they hold only items that have been bound at least
     * once. A later item with the same package name or url replaces the earlier entry.
     */
    private HashMap<String, SimpleAppInfo> appsByPackage;
    private HashMap<String, SimpleAppInfo> appsByUrl;
    /**
     * Buttons are recycled along with their rows, so an entry here may point at a button that now
     * shows another app. findButton checks for this case.
     */
    private HashMap<String, DownloadButtonNew> buttonsByUrl;

    public AppListAdapter2(Fragment fragment, Context context, List<ListItem_App> list, ItemClickListener<ListItem_App> listener) {
        super(context, list);
        this.fragment = fragment;
        this.listener = listener;
        appsByPackage = new HashMap<>();
        appsByUrl = new HashMap<>();
        buttonsByUrl = new HashMap<>();
    }

    /**
     * Returns the button last bound to url only if that button's -61167 tag still equals url. A
     * recycled button that was rebound to another item carries that item's url, so the lookup
     * returns null and the progress update is dropped rather than drawn on the wrong row.
     */
    private DownloadButtonNew findButton(String url) {
        DownloadButtonNew button = buttonsByUrl.get(url);
        if (button != null) {
            Object tag = button.getTag(-61167);
            if (tag != null && tag instanceof String && ((String) tag).equals(url)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Empties the two item lookups and the item list. The next bind fills the lookups again.
     */
    @Override
    public void release() {
        if (appsByPackage != null) {
            appsByPackage.clear();
        }
        if (appsByUrl != null) {
            appsByUrl.clear();
        }
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Packages that were never bound are ignored. For a bound item, initAppInfoStatus recomputes
     * its status with the adapter's context, and every row is redrawn so that the button picks up
     * the new status.
     */
    public void refreshByPackage(String packageName) {
        SimpleAppInfo appInfo = appsByPackage.get(packageName);
        if (appInfo != null) {
            appInfo.initAppInfoStatus(context);
            notifyDataSetChanged();
        }
    }

    /**
     * Progress goes straight to the button that findButton returns. If no bound row currently
     * shows owkUrl, the call does nothing.
     */
    public void setProgress(String owkUrl, int progress) {
        DownloadButtonNew button = findButton(owkUrl);
        if (button != null) {
            button.setProgress(progress);
            refresh();
        }
    }

    /**
     * Stores the new download status on the item bound for owkUrl, recomputes its status and
     * redraws all rows. Urls that were never bound are ignored.
     */
    public void setDownloadStatus(String owkUrl, DownloadStatus status) {
        SimpleAppInfo appInfo = appsByUrl.get(owkUrl);
        if (appInfo != null) {
            appInfo.setDownloadStatus(status);
            appInfo.initAppInfoStatus(context);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once per inflated row and kept in a holder stored as the
            // row's plain tag. Recycled rows take the holder back from that tag.
            convertView = inflater.inflate(R.layout.listitem_home_app, null);
            holder = new AppViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_app_title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_app_description);
            holder.actionButton = (DownloadButtonNew) convertView.findViewById(R.id.dtv_app_action);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        ListItem_App appData = items.get(position);
        String owkUrl = appData.getOwkUrl();


        holder.titleView.setText(appData.getAppName());
        holder.descriptionView.setText(String.valueOf(appData.getTips()));

        String iconUrl = appData.getAppIcon();
        setLoadingImage(holder.icon, iconUrl, R.drawable.ic_loading);
        // Glide loads the icon with the fragment's lifecycle and caches the source image on disk.
        Glide.with(fragment).load(iconUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);

        holder.actionButton.setOnClickListener(this);
        // The position tag lets onClick find the item for both the button and the whole row, which
        // share this adapter as their click listener.
        holder.actionButton.setTag(-978637, position);

        // For a disabled app, the button gets the item's download label before setStatus runs.
        if (AppStatus.DISABLE.equals(appData.getAppStatus())) {
            holder.actionButton.setDisableText(appData.getDownloadLabel());
        }

        holder.actionButton.setStatus(appData.getAppStatus());

        // The same item is stored under both its package name and its url, so the lookups match
        // whatever was bound most recently.
        appsByPackage.put(appData.getPackageName(), appData);
        appsByUrl.put(appData.getOwkUrl(), appData);

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        buttonsByUrl.put(appData.getOwkUrl(), holder.actionButton);
        // findButton compares against this url tag. It is rewritten on every bind, so a recycled
        // button always names its current item.
        holder.actionButton.setTag(-61167, owkUrl);
        // 下载进度
        int percent = DownloadManager.getInstance(context).getProgress(owkUrl);
        // Progress is read from the download manager on every bind, so a recycled button shows the
        // current item's progress and not the last value it drew.
        holder.actionButton.setProgress(percent);

        return convertView;
    }


    /**
     * Reads the position tag set in getView. Positions at or past the current item count, for
     * example after release has emptied the list, are ignored. Any throwable from the listener is
     * caught and dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            Object posObject = v.getTag(-978637);
            if (posObject instanceof Integer) {
                int position = (int) posObject;
                if (position < items.size()) {
                    ListItem_App appData = items.get(position);
                    if (listener != null) {
                        listener.onItemClick2(appData, v, position);
                    }

                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Holds a row's child views so that recycled rows skip repeated findViewById calls.
     */
    static class AppViewHolder {
        ImageView icon;
        TextView titleView;
        TextView descriptionView;
        DownloadButtonNew actionButton;
    }
}
