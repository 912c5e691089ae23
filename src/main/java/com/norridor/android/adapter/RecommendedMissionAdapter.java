/*
 * Shows recommended mission apps, each row with an icon, a name and a download button that mirrors
 * the app's download state. getView resolves each item to a SimpleAppInfo, preferring the one
 * DownloadManager already tracks for its URL, and stores it in the row's holder. Each holder is a
 * DownloadManager status and info listener until release unregisters it. Callbacks are matched
 * against the holder's current appInfo and applied on the UI thread through View.post. The adapter
 * keeps every holder in a list so that release can reach them all.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.DataListItemMissionRecommended;
import com.norridor.android.ui.widget.download.DownloadButtonNew;

import java.util.ArrayList;
import java.util.List;

public class RecommendedMissionAdapter extends net.melvono.common.adapter.ListAdapter2<DataListItemMissionRecommended> {

    private Fragment fragment;

    /**
     * Passed to SimpleAppInfo.handleOnClick when a download button is tapped.
     */
    FragmentManager fragmentManager;

    /**
     * Every holder created so far, in creation order; recycled rows reuse their holder, so this
     * list grows with inflated rows, not with positions.
     */
    private List<RecommendedViewHolder> holders = new ArrayList<>();

    public RecommendedMissionAdapter(Fragment fragment, Context context, FragmentManager fragmentManager, List<DataListItemMissionRecommended> items) {
        super(context, items);
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Unregisters every row holder from DownloadManager, for when the list is gone.
     */
    public void release() {
        for (RecommendedViewHolder holder : holders) {
            DownloadManager.getInstance(context).removeAppStatusListener(holder);
            DownloadManager.getInstance(context).removeAppInfoListener(holder);
        }
        holders.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //先拿到DataListItemMissionRecommended
        DataListItemMissionRecommended item = items.get(position);
        SimpleAppInfo dataAppInfo = null;
        if (item != null) {
            //获取到下载链接
            String url = item.getOwkDownloadUrl();
            //去DownloadManager查询
            dataAppInfo = DownloadManager.getInstance(context).getAppInfoByUrl(url);

            // An app that DownloadManager does not know is built from the item itself; a known one
            // is re-initialized so its status is current before binding.
            if (dataAppInfo == null) {
                dataAppInfo = item.toAppDownloadTaskVo(context);
            } else {
                //重新初始化AppInfo状态
                dataAppInfo.initAppInfoStatus(context);
            }
        }
        //复用listview的item
        RecommendedViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_list_item_mission_recommended_popup, null);
            viewHolder = new RecommendedViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendedViewHolder) convertView.getTag();
        }

        //赋值,用于生命周期更新UI
        viewHolder.appInfo = dataAppInfo;
        // Setting appInfo just above points the listener callbacks at this item. A null item
        // leaves it null, so callbacks ignore the row and the views keep their earlier content.
        if (viewHolder != null && dataAppInfo != null) {
            //更新TAG信息, -61167为下载地址的tag键
            viewHolder.downloadButton.setTag(-61167, dataAppInfo.getOwkUrl());
            viewHolder.downloadButton.setStatus(dataAppInfo.getAppStatus());
            // Progress is pushed only while the status is PAUSABLE.
            if (dataAppInfo.getAppStatus() == AppStatus.PAUSABLE) {
                int progress = dataAppInfo.getCompleteProgress();
                viewHolder.downloadButton.setProgress(progress);
            }
            viewHolder.nameText.setText(dataAppInfo.getAppName());
            //加载图标
            Glide.with(fragment).load(dataAppInfo.getAppIcon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.iconView);
        }

        return convertView;
    }

    /**
     * Inner and non-static so it can add itself to the adapter's holders and use its
     * fragmentManager.
     */
    public class RecommendedViewHolder implements View.OnClickListener, DownloadManager.AppStatusListener, DownloadManager.AppInfoListener {

        ImageView iconView;
        TextView nameText;
        DownloadButtonNew downloadButton;

        SimpleAppInfo appInfo;

        public RecommendedViewHolder(View convertView) {
            this.iconView = (ImageView) convertView.findViewById(R.id.iv_list_item_mission_game_icon);
            this.nameText = (TextView) convertView.findViewById(R.id.tv_list_item_mission_game_name);
            this.downloadButton = (DownloadButtonNew) convertView.findViewById(R.id.dtv_list_item_mission_game_btn);
            // The constructor runs once per inflated row, so each row's holder registers with
            // DownloadManager once, until release.
            downloadButton.setOnClickListener(this);
            holders.add(this);

            DownloadManager.getInstance(convertView.getContext()).addAppStatusListener((DownloadManager.AppStatusListener) this);
            DownloadManager.getInstance(convertView.getContext()).addAppInfoListener((DownloadManager.AppInfoListener) this);

        }


        /**
         * May be called for any app. The match against appInfo happens inside the posted Runnable,
         * so it uses whatever app the row is bound to when the UI thread runs it.
         */
        @Override
        public void onAppStatusChanged(final SimpleAppInfo info) {
            //当前状态发生变化
            if (downloadButton != null && appInfo != null) {
                downloadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        //判断是否为当前DownloadButton
                        if (info.equals(appInfo)) {

                            //重新初始化AppInfo信息
                            appInfo.initAppInfoStatus(downloadButton.getContext());

                            downloadButton.setStatus(info.getAppStatus());
                            if (info.getAppStatus() == AppStatus.PAUSABLE) {
                                int progress = info.getCompleteProgress();
                                downloadButton.setProgress(progress);
                            }
                        }
                    }
                });
            }
        }

        /**
         * The passed progress value is not used; the progress shown is read from appInfo, and only
         * while its status is PAUSABLE.
         */
        @Override
        public void onDownloadProgress(final String owkUrl, final int progress, long downloadSize) {
            if (downloadButton != null && appInfo != null) {
                downloadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        //通过URL判断是否为当前DownloadButton
                        if (appInfo.getOwkUrl().equals(owkUrl)) {
                            //如果当前状态为下载中
                            if (appInfo.getAppStatus() == AppStatus.PAUSABLE) {

                                int progress = appInfo.getCompleteProgress();

                                //设置进度显示
                                downloadButton.setProgress(progress);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Delegates the action for the current status to the bound appInfo, passing the fragment
         * manager.
         */
        @Override
        public void onClick(View v) {
            //当Button被点击时
            if (v instanceof DownloadButtonNew && appInfo != null) {
                appInfo.handleOnClick(fragmentManager);
            }
        }

    }
}
