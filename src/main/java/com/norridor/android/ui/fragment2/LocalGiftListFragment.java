/*
 * Lists gift keys the user already holds, loaded by a LoadLocalGiftsTask run through TaskExecutor
 * and reported back through onLoadStart and onGiftsLoaded. Those two callbacks drive the shared
 * state: the loading flag that every reload trigger checks, the giftList shown by the adapter, the
 * progress and empty views, and the end of a pull-to-refresh. onViewCreated rebuilds the screen
 * from dataLoaded and giftList, so a recreated view shows the last result at once. Tapping a row's
 * copy control copies the key and then tries to hand it to the game or offer its download; any
 * other tap opens the gift's detail.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.primitive.ListItem_Gift_LocalGift;
import com.norridor.android.adapter.LocalGiftAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.task.LoadLocalGiftsTask;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.util.PackageUtils;
import net.melvono.common.util.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists gifts delivered by LoadLocalGiftsTask. It reloads on every resume, when its tab is shown
 * and through b(View), but never while a load is already running.
 */
public class LocalGiftListFragment extends TrackedFragment
        implements uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener, ItemClickListener<ListItem_Gift_LocalGift>, LoadLocalGiftsTask.LocalGiftsCallback {

    /**
     * Becomes true after the first non-null delivery and is never reset; onViewCreated uses it to
     * restore the progress and empty views.
     */
    private boolean dataLoaded = false;
    /**
     * Created once in onCreate and shared with the adapter; onGiftsLoaded changes it in place, so
     * the adapter keeps pointing at the same list.
     */
    private ArrayList<ListItem_Gift_LocalGift> giftList;
    private ListView listView;
    private View emptyView;
    private LocalGiftAdapter adapter;

    /**
     * Set in onLoadStart and cleared in onGiftsLoaded. It stops onResume and onRefreshStarted from starting
     * a second task on top of a running one.
     */
    private boolean loading = false;

    /**
     * Any failure, such as progressView still being null before onViewCreated, is swallowed, so
     * the load callbacks can call this at any time.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    private View progressView = null;

    public static LocalGiftListFragment newInstance() {
        return new LocalGiftListFragment();
    }

    @Override
    public void onLoadStart() {
        try {
            loading = true;
            showProgress(true);
        } catch (Throwable e) {

        }
    }

    /**
     * The copy control always copies the key first. After that, an installed app gets a toast and
     * an account-change broadcast. A missing app or empty package with a download url gets a
     * confirm dialog whose positive button queues the item in DownloadManager. With no download
     * url there is only a toast. The copy event is reported after every one of these outcomes.
     */
    @Override
    public void onItemClick2(ListItem_Gift_LocalGift item, View v, int position) {
        try {
            // A click without an item or a view is ignored, because the branch below reads the
            // view's id.
            if (item == null || v == null) {
                return;
            }
            if (v.getId() == R.id.tv_localgift_copy) {
                // 复制到系统剪贴板
                ClipboardUtils.copyToClipboard(getActivity(), item.getKey());
                // 尝试直接 拉起
                String packageName = item.getPackageName();
                // An empty package name skips the install check and goes straight to the
                // download-or-toast choice.
                if (!TextUtils.isEmpty(packageName)) {
                    if (net.youmi.android.libs.common.util.AppInfoUtils.isInstalled(getActivity(), packageName)) {
                        // 有app 唤醒
                        showToast(String.format("激活码:%s已经复制到系统剪贴板",
                                item.getKey()));
                        PackageUtils.sendAccountChangeBroadcast(getActivity(), packageName, 800L);
                    } else {
                        // 没有app 提示下载
                        if (!TextUtils.isEmpty(item.getOwkUrl())) {
                            final ConfirmDialog dialog = ConfirmDialog
                                    .newInstance(
                                            getStringSafe(R.string.dialog_gift_title),
                                            getFormattedString(
                                                    R.string.pattern_gift_app_not_downloaded,
                                                    item.getKey()),
                                            getStringSafe(R.string.dialog_confirm_cancel),
                                            getStringSafe(R.string.dialog_gift_action_download));
                            dialog.setListener(new ConfirmDialog.ConfirmListener() {

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onPositiveClick() {
                                    try {
										/* 开始下载 */
                                        dialog.dismissAllowingStateLoss();
                                        // The dialog is dismissed first, with state loss allowed,
                                        // so it closes even if the fragment state has already been
                                        // saved.
                                        DownloadManager
                                                .getInstance(getActivity())
                                                .addDownload(item);
                                        showToast(getStringSafe(R.string.toast_download_add_new_task));
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            dialog.show(getFragmentManager(), "downloadF");
                        } else {
                            showToast(String.format("激活码:%s已经复制到系统剪贴板",
                                    item.getKey()));
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(item.getOwkUrl())) {
                        final ConfirmDialog dialog = ConfirmDialog
                                .newInstance(
                                        getStringSafe(R.string.dialog_gift_title),
                                        getFormattedString(
                                                R.string.pattern_gift_app_not_downloaded,
                                                item.getKey()),
                                        getStringSafe(R.string.dialog_confirm_cancel),
                                        getStringSafe(R.string.dialog_gift_action_download));
                        dialog.setListener(new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onPositiveClick() {
                                try {
									/* 开始下载 */
                                    dialog.dismissAllowingStateLoss();
                                    DownloadManager
                                            .getInstance(getActivity())
                                            .addDownload(item);
                                    showToast(getStringSafe(R.string.toast_download_add_new_task));
                                } catch (Exception e) {
                                }
                            }
                        });
                        dialog.show(getFragmentManager(), "downloadF");
                    } else {
                        showToast(String.format("激活码:%s已经复制到系统剪贴板",
                                item.getKey()));
                    }
                }
                reportPageEvent(R.string.label_gift_list_local_item_copy);
            } else {
                // 跳转详情
                if (!TextUtils.isEmpty(item.getUrl())) {
                    showFragment(GiftDetailFragment.newInstance(item));
                }
                // Reported whether or not a detail page was opened.
                reportPageEvent(R.string.label_gift_list_local_item_detail);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null list keeps the previous rows but still ends the load. Example: with 4 gifts shown, a
     * null delivery leaves all 4 and hides the empty view, while an empty non-null list clears
     * them and shows it. loading is cleared first, so a failure later in this block still lets the
     * next trigger start a load.
     */
    @Override
    public void onGiftsLoaded(List<ListItem_Gift_LocalGift> giftList) {
        try {
            loading = false;
            if (giftList != null) {
                dataLoaded = true;
                this.giftList.clear();
                this.giftList.addAll(giftList);
            }
            // Called even when the list is unchanged, so the adapter always redraws after a
            // delivery.
            adapter.notifyDataSetChanged();
            showProgress(false);

            if (this.giftList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // loader exists only after onViewCreated has run.
            if (loader != null) {
                loader.setRefreshComplete();
            }
        } catch (Throwable e) {

        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_gift_list_local);
    }

    @Override
    public void onRefreshStarted(View refreshView) {
        // A running load's onGiftsLoaded also ends the pull indicator through
        // loader.setRefreshComplete.
        if (!loading) {
            requestGifts();
        }
    }

    /**
     * Has no guard of its own: every caller checks loading first, and results come back through
     * this fragment's LoadLocalGiftsTask callbacks.
     */
    public void requestGifts() {
        net.youmi.android.libs.common.task.TaskExecutor
                .execute(new LoadLocalGiftsTask(getActivity(), this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are made once per instance and outlive view recreation, which
        // onViewCreated relies on.
        giftList = new ArrayList<ListItem_Gift_LocalGift>();
        adapter = new LocalGiftAdapter(giftList, this, getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; onViewCreated casts this root to ViewGroup for the
        // pull-to-refresh layout, so the layout's root must be a ViewGroup.
        View view = inflater.inflate(R.layout.listfragment_gift_mygift, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loading) {
            requestGifts();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tab shown again after a page above was popped gets no onResume: a gift claimed
        // there is listed from here.
        if (isVisibleToUser && getView() != null && !loading) {
            requestGifts();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.iv_empty_gift);
        progressView = view.findViewById(R.id.norridor_emptyView);

        // If nothing has been delivered yet, the progress and empty views keep their layout
        // defaults until onGiftsLoaded runs.
        if (dataLoaded) {
            showProgress(false);
            if (giftList == null || giftList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // The adapter from onCreate is attached again, so a recreated view shows the list as it
        // was.
        listView.setAdapter(adapter);

        // A new PullToRefreshLayout is built for each view and inserted into the root. Only the
        // list is pullable, this fragment is the refresh listener, and scrollDistance is one
        // third.
        loader = new uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout(getActivity());
        uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto((ViewGroup) view)
                .theseChildrenArePullable(new View[]{listView})
                .listener(LocalGiftListFragment.this)
                .options(new uk.co.senab.actionbarpulltorefresh.library.Options.Builder().scrollDistance(1f / 3f).build())
                .setup(loader);
    }

    /**
     * Null until onViewCreated; onGiftsLoaded checks it before ending a refresh.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout loader;
}
