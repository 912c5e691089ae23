/*
 * Shows essay search results for one app, searching either by keyword or by tag. It loads the
 * app's detail as its page data, parses the response into AppDetailJson and keeps its data part.
 * Every completed load installs a new child result fragment built from that data, the keyword and
 * the label id. The title depends on whether a tag was given. Becoming visible, or a successful
 * result callback, asks the child fragment to search again.
 */
package com.norridor.android.ui.fragment.appdetail;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.entity.data.AppDetailData;
import com.norridor.android.entity.data.EssayTagData;
import com.norridor.android.entity.json.AppDetailJson;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.ui.base.ScrollDataFragment;
import com.norridor.android.ui.a.callback.ResultCallback;

import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.youmi.android.libs.common.debug.ErrorLogger;

/**
 * 应用简析搜索Fragment
 */
public class AppEssaySearchFragment extends ScrollDataFragment<AppDetailData, AppDetailJson> implements ResultCallback {

    /**
     * This is taken from the app passed in the arguments and stays 0 when the arguments carry no
     * app.
     */
    private int appId;
    private FloatingActionButton postEssayButton;
    private AppDetailData appData;
    private String keyword;
    private com.norridor.android.ui.fragment2.AppEssaySearchFragment resultFragment;
    /**
     * Bundle.getInt gives 0 when the key is missing, so a keyword search always has labelId 0,
     * while a positive id marks a tag search.
     */
    private int labelId;
    private String labelName;

    public static AppEssaySearchFragment newInstanceForTag(AppDetailData app, EssayTagData tagData) {
        AppEssaySearchFragment fragment = new AppEssaySearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", app);
        bundle.putString("labelName", tagData.getTagName());
        bundle.putInt("labelId", tagData.getLabelId());
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AppEssaySearchFragment newInstanceForKeyword(AppDetailData app, String keyword) {
        AppEssaySearchFragment fragment = new AppEssaySearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", app);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void replaceResultFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The result fragment goes into the child container under this fragment's own tag,
        // replacing any earlier one. State loss is allowed, so a load that finishes after state is
        // saved does not throw.
        transaction.replace(R.id.layout_fragment_detail_app_essay_search, fragment, getTag());
        transaction.commitAllowingStateLoss();
    }

    private void updateTitle() {
        // A tag search with label name "X" gets the tag title formatted with "X". A keyword
        // search, where labelId is 0, gets the plain result title.
        if (labelId > 0) {
            setTitle(String.format(getStringSafe(R.string.title_search_app_essay_result_tag), labelName));
        } else {
            setTitle(String.format(getStringSafe(R.string.title_search_app_essay_result)));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_app_essay_search;
    }

    protected AppDetailData extractAppDetail(AppDetailJson appDetailJson) {
        return appDetailJson != null ? appDetailJson.getData() : null;
    }

    public AppDetailJson parseAppDetailJson(String responseString, Class<AppDetailJson> clazz) {
        // The class argument is ignored, and the response is always parsed as AppDetailJson with
        // the shared Gson from ApiUrls.
        return ApiUrls.getGson().fromJson(responseString, AppDetailJson.class);
    }

    @Override
    protected AppDetailData convert(AppDetailJson json) {
        return extractAppDetail(json);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_detail_app);
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                MenuItem shareItem = menu.findItem(R.id.menuitem_menu_detail_app_share);
                // The search item is always removed. The share item is removed only when appId is
                // 2493; for any other app, its action view sends clicks to this fragment.
                menu.removeItem(R.id.menuitem_menu_detail_app_search);
                if (appId == 2493) {
                    //隐藏分享按钮
                    menu.removeItem(R.id.menuitem_menu_detail_app_share);
                } else {
                    MenuItemCompat.getActionView(shareItem).setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // Without app data no result fragment is made, and resultFragment keeps its earlier value.
        if (data != null && data.getApp() != null) {
            resultFragment = com.norridor.android.ui.fragment2.AppEssaySearchFragment.newInstance(data, keyword, labelId);
            replaceResultFragment(resultFragment);
        }
    }

    @Override
    protected boolean handleClick(View v) {
        return super.handleClick(v);
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean fromPager) {
        //刷新结果列表
        try {
            // A missing data object or result fragment makes this throw; the exception is only
            // logged.
            if (data.getApp() != null && visible) {
                resultFragment.refreshSearch();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onResult(boolean succeed) {
        // After a login or a posted essay the result list is searched again.
        onVisibilityChanged(succeed, false);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_app_detail);
    }

    @Override
    public AppDetailJson parseProtocol(String responseString, Class clazz) {
        return parseAppDetailJson(responseString, clazz);
    }

    @Override
    public RequestConfig<AppDetailJson> createRequest(boolean fromRefresh) {
        // The detail URL is built from the app id and the channel from AppInstance; fromRefresh
        // does not change it.
        String url = ApiUrls.detailUrl(appId, AppInstance.getInstance().getChannel());
        return new RequestConfig<AppDetailJson>(url, AppDetailJson.class);
    }

    @Override
    public Object parseJson(String responseString, Class clazz) {
        return parseAppDetailJson(responseString, clazz);
    }

    @Override
    public boolean shouldCache() {
        // Caching is enabled for this page. onLoadComplete does not distinguish cached loads and
        // replaces the result fragment either way.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            appData = (AppDetailData) bundle.getSerializable("app");
            keyword = bundle.getString("keyword");
            labelId = bundle.getInt("labelId");
            labelName = bundle.getString("labelName");
            if (appData != null) {
                appId = appData.getApp().getAppId();
            }
        }
        // Whether the back control is shown depends on whether a positive app id was found.
        handleBackVisibility(appId > 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postEssayButton = (FloatingActionButton) view.findViewById(R.id.fab_poss_essay);
        if (postEssayButton != null) {
            postEssayButton.setOnClickListener(this);
        }
        // The floating button and the root view both send clicks to this fragment, and handleClick
        // leaves them to the base class.
        view.setOnClickListener(this);
        // The title is set once the view exists, from the label values read in onCreate.
        updateTitle();
    }
}
