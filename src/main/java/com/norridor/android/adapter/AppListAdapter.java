/*
 * Binds app entries to rows that show an icon, name, size, download count, tip and a download
 * button. It keeps two lookup maps so that download events can reach visible rows. getView records
 * each bound app by package name and each action button by download URL, and tags the button with
 * that URL. updateAppStatus and updateDownloadStatus find the app by package, recompute its status
 * and redraw the list; updateProgress finds the button and sets its progress directly. Row and
 * button clicks carry their position to the ItemClickListener.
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
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.ui.widget.download.DownloadButtonNew;

import net.melvono.common.adapter.ListAdapter2;

import java.util.HashMap;
import java.util.List;

/**
 * 应用列表Adapter
 */
public class AppListAdapter extends ListAdapter2<ListItem_App> implements View.OnClickListener {

    private String sizeFormat;

    private Fragment fragment;

    private ItemClickListener<ListItem_App> listener;

    /**
     * Filled only as rows are bound, so the update methods ignore events for apps that have never
     * been shown.
     */
    private HashMap<String, SimpleAppInfo> appInfoByPackage; //By PackageName
    /**
     * Keyed by download URL. Because rows are recycled, an entry may point at a button that now
     * shows another app, and findButton checks for that.
     */
    private HashMap<String, DownloadButtonNew> downloadButtonMap;

    public AppListAdapter(Fragment fragment, Context context, List<ListItem_App> list, ItemClickListener<ListItem_App> listener) {
        super(context, list);

        this.fragment = fragment;
        this.listener = listener;
        this.sizeFormat = context.getString(R.string.pattern_downcount_size);
        this.appInfoByPackage = new HashMap<>();
        this.downloadButtonMap = new HashMap<>();
    }

    /**
     * Returns the stored button only if its URL tag still equals the key. For example, if the
     * button stored for URL A was rebound to URL B, its tag reads B, so a lookup of A returns null
     * and A's progress is not drawn on B's row.
     */
    private DownloadButtonNew findButton(String gameId) {
        DownloadButtonNew button = downloadButtonMap.get(gameId);
        if (button != null) {
            //检查Button对应的下载地址是否已被替换
            Object gameIdOld = button.getTag(-61167);
            if (gameIdOld != null && gameIdOld instanceof String && ((String) gameIdOld).equals(gameId)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Clears the package map and the item list in place.
     */
    @Override
    public void release() {
        if(appInfoByPackage != null) {
            appInfoByPackage.clear();
        }
        if(items != null) {
            items.clear();
        }
    }

    public void updateAppStatus(String packageName) {
        SimpleAppInfo appStatus = appInfoByPackage.get(packageName);
        if(appStatus != null) {
            // Recomputes the status on the same object the list holds, so notifyDataSetChanged
            // redraws the row with the new state.
            appStatus.initAppInfoStatus(context);
            notifyDataSetChanged();
        }
    }

    public void updateProgress(String gameId, int progress) {
        DownloadButtonNew button = findButton(gameId);
        if(button != null) {
            // Sets progress on the live button right away; the next getView reads the progress
            // from DownloadManager again.
            button.setProgress(progress);
            refresh();
        }
    }

    public void updateDownloadStatus(String packageName, DownloadStatus downloadStatus) {
        SimpleAppInfo appInfo = appInfoByPackage.get(packageName);
        if(appInfo != null) {
            appInfo.setDownloadStatus(downloadStatus);
            appInfo.initAppInfoStatus(context);
            notifyDataSetChanged();
        }
    }

    /**
     * Delegates unchanged; the first argument is looked up as a package name.
     */
    public void refreshDownloadStatus(String ip, DownloadStatus downloadStatus) {
        updateDownloadStatus(ip, downloadStatus);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListHolder holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_app_common, null);

            holder = new AppListHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_app_icon);
            holder.title = (TextView)convertView.findViewById(R.id.tv_app_title);
            holder.description = (TextView)convertView.findViewById(R.id.tv_app_description);
            holder.subtitle = (TextView)convertView.findViewById(R.id.tv_app_subtitle);
            holder.actionButton = (DownloadButtonNew)convertView.findViewById(R.id.dtv_app_action);
            convertView.setTag(holder);
        } else {
            holder = (AppListHolder) convertView.getTag();
        }

        ListItem_App listItem_app = items.get(position);
        final String url = listItem_app.getOwkUrl();

        holder.title.setText(listItem_app.getAppName());
        // sizeFormat receives the size string first and then the download count.
        holder.subtitle.setText(String.format(sizeFormat, listItem_app.getApkSizeStr(), listItem_app.getDownCount()));
        // Appending "" turns a null tip into the text "null".
        holder.description.setText(listItem_app.getTips()+"");

        String imageUrl = listItem_app.getAppIcon();
        // The loading drawable is passed to setLoadingImage before Glide starts its request into
        // the same view.
        setLoadingImage(holder.icon, imageUrl, R.drawable.ic_loading);
        Glide.with(fragment)
                .load(imageUrl)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.icon);

        holder.actionButton.setOnClickListener(this);
        holder.actionButton.setTag(-978637, position);
        // Disabled apps show their download label as the button's disabled text, which is set
        // before setStatus.
        if (AppStatus.DISABLE.equals(listItem_app.getAppStatus())) {
            holder.actionButton.setDisableText(listItem_app.getDownloadLabel());
        }
        holder.actionButton.setStatus(listItem_app.getAppStatus());
        //记录应用最新状态
        appInfoByPackage.put(listItem_app.getPackageName(), listItem_app);

        // Uses the same position tag key as the button, so onClick handles both row and button.
        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);

        //记录每个下载地址对应的Button
        downloadButtonMap.put(listItem_app.getOwkUrl(), holder.actionButton);

        //设置tag 用以校验Button当前对应的下载地址
        holder.actionButton.setTag(-61167, url);

        //通过下载地址得到下载进度
        int progress = DownloadManager.getInstance(context).getProgress(url);
        // Progress is read from DownloadManager by URL on every bind, so a recycled button shows
        // its new app's progress rather than the old one's.
        holder.actionButton.setProgress(progress);


        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            Object tag = v.getTag(-978637);
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // Ignores positions at or beyond the current list size; anything thrown is
                // discarded by the catch.
                if (position < items.size()) {
                    ListItem_App listItem_app = items.get(position);
                    if (listener != null) {
                        listener.onItemClick2(listItem_app, v, position);
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    static class AppListHolder {
        ImageView icon;
        TextView title;
        TextView description;
        TextView subtitle;
        DownloadButtonNew actionButton;
    }

}
