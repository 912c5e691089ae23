/*
 * Draws the home screen as a list of sections, each with a title bar and a grid of apps, and
 * forwards download and install events to every section's grid adapter. Grid adapters are created
 * or refreshed only in notifyDataSetChanged, one per section id, and bindHomeTag only looks them
 * up. Rows bound before that call get a null grid adapter. This adapter is the click listener of
 * every grid it creates. Title taps report a section and app taps report an app through
 * HomeItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.grid.AppHomeGridAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.primitive.ListItem_Home;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import net.melvono.common.adapter.ListAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表整体适配器
 */
public class HomeAdapter extends ListAdapter2<ListItem_Home> implements View.OnClickListener,
        ItemClickListener<ListItem_App>,
        DownloadManager.AppStatusListener,
        DownloadManager.AppInfoListener,
        AppStatusNotifier.AppStatusListener {

    private Fragment fragment;
    private FragmentActivity activity;
    private HomeItemClickListener listener;

    /**
     * Keyed by the section id from ListItem_Home.getId, so sections that share an id also share
     * one grid adapter.
     */
    private SparseArray<AppHomeGridAdapter> adaptersById; // 下载管理listener使用
    /**
     * The list each grid adapter was created with, kept under the same id.
     */
    private SparseArray<List<ListItem_App>> appListsById;

    public HomeAdapter(Fragment fragment, FragmentActivity activity, List<ListItem_Home> list, HomeItemClickListener listener) {
        super(activity, list);
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        adaptersById = new SparseArray<>();
        appListsById = new SparseArray<>();
    }

    public interface HomeItemClickListener {
        /**
         * 类型标签点击
         */
        void onHomeItemClick(ListItem_Home homeData, View clickView, int position);

        /**
         * 应用item点击
         */
        void onAppItemClick(ListItem_App appData, View clickView, int position);
    }

    /**
     * Binds one section row: its title, the label icon, and the grid adapter stored for the
     * section's id. That adapter is null if notifyDataSetChanged has not yet made one. The title
     * bar gets the position tag that onClick reads.
     */
    private void bindHomeTag(int position, GridView mAppGridView, TextView mTitleView, View mTitleLayout) {
        ListItem_Home homeData = getItem(position);

        mTitleView.setText(homeData.getName());
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_green, 0, 0, 0);

        AppHomeGridAdapter tempAppGridAdapter = adaptersById.get(homeData.getId());
        mAppGridView.setAdapter(tempAppGridAdapter);
        mTitleLayout.setOnClickListener(this);
        mTitleLayout.setTag(-978637, position);
    }


    /**
     * Always reports non-empty, so an AdapterView keeps showing this list instead of its empty
     * view, even when there are no sections.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Drops every grid adapter and cached list along with the sections. The next
     * notifyDataSetChanged builds new ones from whatever items holds at that point.
     */
    @Override
    public void release() {
        if (adaptersById != null) {
            adaptersById.clear();
        }
        if (appListsById != null) {
            appListsById.clear();
        }
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Each section's grid adapter refreshes the status of this package. The call runs on the
     * caller's thread, unlike the SimpleAppInfo overload.
     */
    @Override
    public void onAppStatusChanged(Context context, String packageName) {
        for (ListItem_Home homeData : items) {
            int typeId = homeData.getId();

            AppHomeGridAdapter tempAppGridAdapter = adaptersById.get(typeId);
            if (tempAppGridAdapter != null) {
                tempAppGridAdapter.refreshPackageStatus(packageName);
            }

        }
    }

    /**
     * The update is posted to the activity's UI thread before any grid adapter is touched. Each
     * grid adapter then gets the app's url and new download status.
     */
    @Override
    public void onAppStatusChanged(final SimpleAppInfo appInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ListItem_Home homeData : items) {

                    int typeId = homeData.getId();

                    AppHomeGridAdapter tempAppGridAdapter = adaptersById.get(typeId);
                    if (tempAppGridAdapter != null) {
                        tempAppGridAdapter.updateDownloadStatus(appInfo.getOwkUrl(), appInfo.getDownloadStatus());
                    }
                }
            }
        });
    }

    /**
     * Grid adapters created in notifyDataSetChanged are given this adapter as their click
     * listener, and app clicks from them are forwarded as onAppItemClick.
     */
    @Override
    public void onItemClick2(ListItem_App appData, View clickView, int position) {
        if (listener != null) {
            listener.onAppItemClick(appData, clickView, position);
        }
    }

    /**
     * totalSize is not passed on. Each section's grid adapter gets only the url and the progress.
     */
    @Override
    public void onDownloadProgress(String owkUrl, int progress, long totalSize) {
        for (ListItem_Home homeData : items) {

            int typeId = homeData.getId();

            AppHomeGridAdapter tempAppGridAdapter = adaptersById.get(typeId);
            if (tempAppGridAdapter != null) {
                tempAppGridAdapter.updateProgress(owkUrl, progress);
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_home_tag, null);
            holder = new TagViewHolder();
            holder.appGrid = (GridView) convertView.findViewById(R.id.gv_home_tag_apps);
            holder.allLayout = convertView.findViewById(R.id.layout_home_tag_all);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_home_tag_name);
            convertView.setTag(holder);
        }else {
            holder = (TagViewHolder) convertView.getTag();
        }
        bindHomeTag(position, holder.appGrid, holder.nameView, holder.allLayout);
        convertView.setOnClickListener(this);

        return convertView;
    }

    /**
     * Builds or refreshes the id-to-grid mapping before the list redraws. A section whose app list
     * is null is skipped and keeps any adapter it already had. For example, sections with ids 3
     * and 7 seen for the first time each get a new grid adapter over a copy of their list. On the
     * next call, both adapters receive setData with the sections' current lists.
     */
    @Override
    public void notifyDataSetChanged() {
        for (ListItem_Home homeData : items) {

            int typeId = homeData.getId();

            List<ListItem_App> tempList = homeData.getList();
            if (tempList == null) {
                continue;
            }
            AppHomeGridAdapter tempAppGridAdapter = adaptersById.get(typeId);
            // 刷新数据
            if (tempAppGridAdapter != null) {
                tempAppGridAdapter.setData(tempList);
            }
            // 第一次创建
            else {
                // A new adapter gets either the list already cached under this id or a copy of the
                // section's list. Later changes to the section's own list reach it only through
                // setData on a later call.
                List<ListItem_App> typeTempList = appListsById.get(typeId);
                if (typeTempList == null) {
                    typeTempList = new ArrayList<>(tempList);
                }
                tempAppGridAdapter = new AppHomeGridAdapter(fragment, context, typeTempList, this);

                appListsById.put(typeId, typeTempList);
            }
            adaptersById.put(typeId, tempAppGridAdapter);
        }
        // The redraw is requested only after every section has its grid adapter, so bindHomeTag
        // finds the adapters when rows are bound.
        super.notifyDataSetChanged();
    }


    //
    //  点击事件回调接口
    //
    @Override
    public void onClick(View v) {
        // Only title bars carry the position tag. A click on the whole row, which getView also
        // registers, has no such tag and is ignored. Any throwable from getItem or the listener is
        // caught and dropped.
        try {
            Object posObject = v.getTag(-978637);
            if (posObject instanceof Integer) {
                int position = (int) posObject;
                ListItem_Home homeData = getItem(position);
                if (listener != null) {
                    listener.onHomeItemClick(homeData, v, position);
                }

            }
        } catch (Throwable e) {
        }
    }



    /**
     * Views of one section row, kept in the row's plain tag.
     */
    static class TagViewHolder {
        View allLayout;
        TextView nameView;
        GridView appGrid;
    }
}
