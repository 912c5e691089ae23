/*
 * Shows one subject: a header with title and description above a list of apps, loaded from the URL
 * ApiUrls builds from subjectId. The reply is parsed into SubjectDetailJson; parseHeader and
 * parseList take the header and the list from it, and updateHeader copies headerData into the
 * header views. onCreate registers the fragment with DownloadManager and AppStatusNotifier,
 * onDestroy removes it, and their events update SubjectAppAdapter. The toolbar share item builds
 * its share text from the header title and the subject id.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.adapter.SubjectAppAdapter;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.Header_Subject;
import com.norridor.android.entity.deserializer.primitive.ListItem_Subject_App;
import com.norridor.android.entity.json.SubjectDetailJson;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.ScrollListFragment;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;

import java.util.List;

/**
 * 专题详情
 */
public class SubjectDetailFragment extends ScrollListFragment implements Toolbar
        .OnMenuItemClickListener, ItemClickListener<ListItem_Subject_App>,
        DownloadManager.AppStatusListener, AppStatusNotifier
                .AppStatusListener, ListCallback<Object, ResponseData> {

    /**
     * Read from the arguments in onCreate; subjectId selects the detail request and the share
     * link, and url is passed to the share dialog.
     */
    private int subjectId;
    private String url;

    private SubjectAppAdapter adapter;

    /**
     * titleView comes from the fragment layout in onViewCreated and descriptionView from the
     * inflated header; updateHeader needs both, and any failure there is swallowed.
     */
    private TextView titleView;
    private TextView descriptionView;

    public static SubjectDetailFragment newInstance(int subjectId, String url) {
        SubjectDetailFragment fragment = new SubjectDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("subjectId", subjectId);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With headerData present, fills in the description and title and shows the header; without
     * it, hides the header. In both cases it then measures the header with exact zero-size specs,
     * and every Throwable is ignored.
     */
    @Override
    public void updateHeader() {
        try {
            if (headerView != null) {
                if (headerData != null) {
                    descriptionView.setText(((Header_Subject) headerData).getContent());
                    titleView.setText(((Header_Subject) headerData).getTitle());
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }

                headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                        .EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                        .EXACTLY));
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_subject;
    }

    /**
     * Inflates the header without a parent and keeps only its description view; the title view is
     * looked up in the main layout.
     */
    @Override
    public View createHeaderView(LayoutInflater inflater, ListView listView) {
        View view = inflater.inflate(R.layout.header_subject_textview, null);
        descriptionView = (TextView) view.findViewById(R.id
                .tv_subject_app_header_description);
        return view;
    }

    public Header_Subject extractHeader(SubjectDetailJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getHeader();
        }
        return null;
    }

    public SubjectDetailJson parseSubjectDetailJson(String jsonResults, Class<SubjectDetailJson> jsonClass) {
        return ApiUrls.getGson().fromJson(jsonResults, SubjectDetailJson.class);
    }

    @Override
    public List parseList(ResponseData responseData) {
        return extractList((SubjectDetailJson) responseData);
    }

    /**
     * Unlike the SimpleAppInfo callback, this updates the adapter directly without runOnUiThread;
     * null content is skipped.
     */
    @Override
    public void onAppStatusChanged(Context context, String content) {
        if (content != null) {
            adapter.updateAppInfoStatus(content);
        }
    }

    /**
     * Adds the share menu to the toolbar and routes its clicks to onMenuItemClick.
     */
    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        toolbar.inflateMenu(R.menu.menu_share);
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Acts only when both the info and its package name are non-null; the values are copied into
     * finals before the update is posted to the main thread.
     */
    @Override
    public void onAppStatusChanged(SimpleAppInfo simpleAppInfo) {
        if (simpleAppInfo != null) {
            final String packageName = simpleAppInfo.getPackageName();
            final DownloadStatus downloadStatus = simpleAppInfo.getDownloadStatus();
            if (packageName != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateDownloadStatus(packageName, downloadStatus);
                    }
                });
            }
        }
    }

    /**
     * A tap on the action view of an app whose status is not DISABLE runs the item's own click
     * handling and tracks it; every other tap adds the app detail page for the item and reports a
     * page event. Exceptions are swallowed.
     */
    public void onItemClick2(ListItem_Subject_App item, View view, int position) {
        try {
            if (view.getId() == R.id.dtv_subject_app_action &&
                    !AppStatus.DISABLE.equals(item.getAppStatus())) {
                item.handleOnClick(getChildFragmentManager());
                EventTracker.trackAppAction(getActivity(), getPageName(), item.getAppStatus());
            } else {
                addFragment(AppDetailFragment.newInstance(item));
                reportPageEvent(R.string.label_common_app_detail);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public Object parseHeader(ResponseData responseData) {
        return extractHeader((SubjectDetailJson) responseData);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_subject_app_list);
    }

    /**
     * Returns null when the response or its data block is missing.
     */
    public List<ListItem_Subject_App> extractList(SubjectDetailJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getList();
        }
        return null;
    }

    @Override
    public ResponseData parseProtocol(String jsonStr, Class clazz) {
        return parseSubjectDetailJson(jsonStr, clazz);
    }

    /**
     * The URL depends only on subjectId, so the reload flag does not change the request and there
     * is no paging.
     */
    @Override
    public RequestConfig<SubjectDetailJson> createRequest(boolean reload) {
        return new RequestConfig<SubjectDetailJson>(ApiUrls.subjectDetailUrl(subjectId),
                SubjectDetailJson.class);
    }

    @Override
    public Object parseJson(String jsonResults, Class jsonClass) {
        return parseSubjectDetailJson(jsonResults, jsonClass);
    }

    @Override
    protected boolean shouldAutoLoad() {
        // 自己手动处理
        return false;
    }

    @Override
    protected ListAdapter2<ListItem_Subject_App> getAdapter2() {
        return adapter;
    }

    /**
     * The arguments are read before super.onCreate. handleBackVisibility gets true only when
     * subjectId is positive and url is non-empty; for example, id 12 with an empty url gives
     * false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            subjectId = data.getInt("subjectId");
            url = data.getString("url");
        }

        handleBackVisibility(subjectId > 0 && !TextUtils.isEmpty(url));

        super.onCreate(savedInstanceState);
        adapter = new SubjectAppAdapter(this, getActivity(), items, this);
        DownloadManager.getInstance(getActivity()).addAppStatusListener(this);
        AppStatusNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadManager.getInstance(getActivity()).removeAppStatusListener(this);
        AppStatusNotifier.getInstance().removeListener(this);
    }

    /**
     * Shares only once header data has loaded. The title comes from the share pattern, the content
     * holds the header title, and the link is formatted from the site base and subjectId; the
     * method then returns true. Without a header, or after any exception, it falls back to
     * super.onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            if (headerData != null) {
                String title = getFormattedString(R.string.pattern_share_title, getStringSafe(R
                        .string.share_title_subject));
                String content = getFormattedString(R.string.pattern_share_subject,
                        ((Header_Subject) headerData).getTitle());
                String siteUrl = getFormattedString(R.string.pattern_url_subject, "http://m.gamesite.example",
                        subjectId);
                ShareHelper.getInstance(getActivity()).showShareDialog
                        (getChildFragmentManager(), title, content, siteUrl, url, null);
                showMessageWithCode("020013", R.string.label_common_item_share);
                return true;
            }
        } catch (Exception ignore) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * titleView is looked up before updateHeader runs, so header data that has already loaded is
     * shown in the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_subject_detail);

        titleView = (TextView) view.findViewById(R.id.tv_subject_app_title);

        updateHeader();
    }

}
