/*
 * Shows a gift detail web page with a footer download button kept in step with the gift's app
 * status. onCreate takes the gift and its address from the arguments. onViewCreated registers this
 * fragment with the download manager, the app status notifier and the page's JavaScript interface,
 * and onDestroyView removes those registrations and reports false to the result callback. Status
 * changes, progress, page-script updates, resume, page load and clicks all refresh the button,
 * several of them through runOnUiThread.
 */
package com.norridor.android.ui.browser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.base.WebBrowserFragment;
import com.norridor.android.ui.widget.download.DownloadButtonView;

import java.util.Observable;
import java.util.Observer;

/**
 * 礼包详情页展现fragment
 */
public class GiftDetailFragment extends WebBrowserFragment
        implements DownloadManager.AppStatusListener, DownloadManager.AppInfoListener, AppStatusNotifier.AppStatusListener,
        Observer {

    /**
     * Footer holding the download button; hidden when the page load reported an error.
     */
    private View footerLayout;
    private DownloadButtonView downloadButton;

    /**
     * Gift being shown; comes from the "dataVo" argument, stays null for fragments built from a
     * URL alone, and is replaced when the page script pushes new gift data.
     */
    private ListItem_Gift gift;
    /**
     * Told false whenever the view is destroyed. It is kept only in this field, not in the
     * arguments.
     */
    private ResultCallback listener;
    /**
     * Address actually loaded; a non-empty URL on the gift wins over the "url" argument.
     */
    private String giftUrl;

    /**
     * Stays false until updateDownloadButton runs with a button, a gift and an app status all
     * present.
     */
    private boolean ready;

    /**
     * The id goes into the query string. No gift is stored, so the button stays hidden until page
     * script supplies one.
     */
    public static GiftDetailFragment newInstanceById(int id) {
        String url = "http://m.giftsite.example/m/giftDetail/?id=" + id;
        return newInstanceByUrl(url);
    }

    public static GiftDetailFragment newInstance(ListItem_Gift gift) {
        return newInstanceWithListener(gift, null);
    }


    /**
     * The gift must not be null, since its URL is read here and stored under "url" next to the
     * gift under "dataVo".
     */
    public static GiftDetailFragment newInstanceWithListener(ListItem_Gift gift, ResultCallback listener) {
        GiftDetailFragment fragment = new GiftDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dataVo", gift);
        bundle.putSerializable("url", gift.getUrl());
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Does nothing while the button, gift or app status is missing, and swallows any exception so
     * a refresh cannot crash the page.
     */
    private void updateDownloadButton() {
        try {
            if (downloadButton != null && gift != null && gift.getAppStatus() != null) {
                // the first call only hides the button, later calls show it
                if (ready) {
                    downloadButton.setVisibility(View.VISIBLE);
                    // A gift that cannot be downloaded shows its download label on a disabled
                    // button instead of its real status.
                    if (!gift.isDownload()) {
                        downloadButton.setDisableText(gift.getDownloadLabel());
                        downloadButton.setStatus(AppStatus.DISABLE);
                    } else {
                        downloadButton.setStatus(gift.getAppStatus());
                    }
                } else {
                    downloadButton.setVisibility(View.GONE);
                    ready = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static GiftDetailFragment newInstanceByUrl(String url) {
        GiftDetailFragment fragment = new GiftDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reacts only to the gift's own package and rebuilds the status from what is installed before
     * redrawing the button.
     */
    @Override
    public void onAppStatusChanged(Context context, final String packageName) {
        if (gift != null && packageName != null && packageName.equals(gift.getPackageName())) {
            gift.initAppInfoStatus(getActivity());
            downloadButton.setStatus(gift.getAppStatus());
        }
    }

    /**
     * Matches the change by download URL, then on the UI thread copies the new download status
     * into the gift and recomputes its app status from it.
     */
    @Override
    public void onAppStatusChanged(final SimpleAppInfo appInfo) {
        if (appInfo != null && gift != null) {
            String url = appInfo.getOwkUrl();
            if (url != null && url.equals(gift.getOwkUrl())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final DownloadStatus downloadStatus = appInfo.getDownloadStatus();
                        gift.setDownloadStatus(downloadStatus);
                        gift.initAppInfoStatus(getActivity());
                        downloadButton.setStatus(gift.getAppStatus());
                    }
                });
            }
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Only progress for this gift's download URL reaches the button, and it is applied on the UI
     * thread.
     */
    @Override
    public void onDownloadProgress(String url, final int progress, final long speedBytes) {
        if (gift == null) {
            return;
        }
        String owkUrl = gift.getOwkUrl();
        if (owkUrl != null && owkUrl.equals(url)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setProgress(progress);
                }
            });

        }
    }

    /**
     * A click on the download button lets the gift act on its current status, then recomputes and
     * redraws that status and logs the action. It returns true; other views, and any exception
     * thrown here, go to the superclass.
     */
    @Override
    protected boolean handleClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.dbtn_gift_detail:
                    if (gift != null) {
                        gift.handleOnClick(getChildFragmentManager());
                        gift.initAppInfoStatus(getActivity());
                        downloadButton.setStatus(gift.getAppStatus());
                        EventTracker.trackAppAction(getActivity(), getPageName(), gift.getAppStatus());
                    }
                    return true;
            }
        } catch (Exception ex) {
        }
        return super.handleClick(view);
    }

    /**
     * 返回当前页面的打点name
     *
     */
    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_gift_detail);
    }

    /**
     * 返回页面默认url地址
     *
     */
    @Override
    protected String getDefaultUrl() {
        String suffix = "&nophoto=1";
        if (this.giftUrl == null || !this.giftUrl.contains("?")) {
            suffix = "?" + suffix;
        }
        return AppInstance.getInstance().isNoPhotoMode() ? this.giftUrl + suffix : this.giftUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browser_detail_gift;
    }

    /**
     * Sets giftUrl from the "url" argument. If the gift carries its own URL that replaces it;
     * otherwise the gift is given giftUrl, so both end up holding the same address. ready is reset
     * only when arguments exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            giftUrl = bundle.getString("url");
            ListItem_Gift gift = (ListItem_Gift) bundle.getSerializable("dataVo");
            if (gift != null) {
                this.gift = gift;
                String url = gift.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    giftUrl = url;
                } else {
                    gift.setUrl(giftUrl);
                }
            }
            ready = false;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes every registration made in onViewCreated, then reports a false result to the callback
     * each time the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadManager.getInstance(getActivity()).removeAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().removeListener(this);
        if (jsInterface != null) {
            jsInterface.deleteObserver(this);
        }
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * Refreshes the button on every resume; the first such pass only flips ready.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateDownloadButton();
    }

    /**
     * Writes the current gift, which page script may have replaced, back into the arguments so a
     * recreated fragment reads it in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.gift != null && this.getArguments() != null) {
            this.getArguments().putSerializable("dataVo", gift);
        }
    }

    /**
     * Gives the gift to the JavaScript interface before observing it, then watches for gift data
     * pushed from the page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(R.string.title_detail_gift);
        DownloadManager.getInstance(getActivity()).addAppStatusListener((DownloadManager.AppStatusListener) this);
        DownloadManager.getInstance(getActivity()).addAppInfoListener((DownloadManager.AppInfoListener) this);
        AppStatusNotifier.getInstance().addListener(this);
        this.footerLayout = view.findViewById(R.id.layout_browser_gift_footer);
        this.downloadButton = (DownloadButtonView) view.findViewById(R.id.dbtn_gift_detail);
        this.downloadButton.setOnClickListener(this);
        if (this.gift != null && jsInterface != null) {
            jsInterface.setGiftInfo(this.gift);
        }
        if (jsInterface != null) {
            jsInterface.addObserver(this);
        }
    }

    /**
     * Footer visibility follows the inherited error flag; exceptions here are swallowed.
     */
    @Override
    protected void onPageLoaded() {
        super.onPageLoaded();
        try {
            if (hasError) {
                footerLayout.setVisibility(View.GONE);
            } else {
                footerLayout.setVisibility(View.VISIBLE);
            }
            updateDownloadButton();
        } catch (Exception ignored) {
        }
    }

    /**
     * Accepts only gift objects sent by the JavaScript interface, swapping in the new gift and
     * refreshing the button on the UI thread.
     */
    @Override
    public void update(Observable observable, final Object data) {
        try {
            if (observable instanceof NorridorJavaScriptInterface && data instanceof ListItem_Gift) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gift = (ListItem_Gift) data;
                            updateDownloadButton();
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

}
