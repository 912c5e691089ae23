/*
 * Shows the detail page of one app chosen by the id in the arguments Bundle. onCreate reads the
 * arguments, and createRequest builds the request from appId and the current token. parseProtocol
 * or parseJson turns the reply into an AppDetailJson, and convert unwraps it into the
 * AppDetailData held in data. onLoadComplete then sets the title, builds an AppDetailFragment2
 * from that data, swaps it into the detail container, starts an EssayKeywordTask whose onSuccess
 * hands tags and keywords back, and decides whether to animate the guide overlay in. Clicks from
 * the toolbar, the post button, the guide and the scroll-to-top label all reach handleClick, which
 * acts only once data holds an app.
 */
package com.norridor.android.ui.appdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.AppDetailData;
import com.norridor.android.entity.data.EssayKeywordAndTagListData;
import com.norridor.android.entity.data.EssayTagData;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.json.AppDetailJson;
import com.norridor.android.manager.AppListManager;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.task.EssayKeywordTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment.PostEssayFragment;
import com.norridor.android.ui.base.ScrollDataFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.search.SearchFragment;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.List;

/**
 * Implements two callback types: the task ResultCallback receives the EssayKeywordTask result in
 * onSuccess or onError, and the ui ResultCallback supplies onResult, which this fragment hands to
 * PostEssayFragment and LoginFragment as their callback.
 */
public class AppDetailFragment extends ScrollDataFragment implements
        com.norridor.android.task.callback.ResultCallback<EssayKeywordAndTagListData>, ResultCallback {

    private ImageButton possEssayButton;

    /**
     * Created once in onViewCreated and set on both guide animations; it tells them apart by
     * comparing the animation it receives with guideEnterAnimation and guideExitAnimation.
     */
    GuideAnimationListener guideListener;

    /**
     * Guide overlay from the layout; onViewCreated hides it, and onLoadComplete either animates it
     * in or keeps it hidden.
     */
    private View guideView;

    private Animation guideEnterAnimation;

    private Animation guideExitAnimation;

    /**
     * From the "appId" argument, 0 when no arguments were given; 0 hides the back button in
     * onCreate.
     */
    private int appId;

    /**
     * Empty when the fragment is created through a factory that takes no name, in which case
     * updateTitle falls back to the name in the loaded data.
     */
    private String appName;

    /**
     * Scroll-to-top label, shown only while the list moves upward away from its first row.
     */
    private TextView scrollToTopView;

    /**
     * First visible row at the previous scroll callback, compared with the new one to tell upward
     * from downward scrolling.
     */
    private int lastFirstVisibleItem;

    /**
     * Child fragment built anew by each onLoadComplete that has an app; null before that, so
     * onSuccess and the scroll-to-top click check it.
     */
    private AppDetailFragment2 detailAdapter;

    /**
     * Search keywords from the last EssayKeywordTask result that had any; null until then and
     * passed to SearchFragment as it is.
     */
    private List<String> keywords;

    /**
     * Handed only to the first AppDetailFragment2: onLoadComplete resets it to false right after,
     * so a refresh does not start the download again.
     */
    private boolean isDownload;

    /**
     * Read from the "page" argument and passed to every AppDetailFragment2 that onLoadComplete
     * builds.
     */
    private boolean isPage;

    /**
     * Chains through the (id, name) overload with an empty name, ending with no immediate download
     * and isPage false.
     */
    public static AppDetailFragment newInstance(int appId) {
        return newInstance(appId, "");
    }

    public static AppDetailFragment newInstance(int appId, String appName, boolean startDownloadImediately) {
        return newInstance(appId, appName, startDownloadImediately, false);
    }

    /**
     * 跳转到应用详情
     *
     * @param appId                   App id
     * @param appName                 App name
     * @param startDownloadImediately 是否立马下载
     * @param isPage                  page参数
     */
    public static AppDetailFragment newInstance(int appId, String appName, boolean startDownloadImediately, boolean isPage) {
        // Every factory overload ends here; the Bundle keys must match those read back in
        // onCreate: "appId", "appName", "isDownload" and "page".
        AppDetailFragment appDetailFragment = new AppDetailFragment();
        Bundle appDetailFragmentBundle = new Bundle();
        appDetailFragmentBundle.putInt("appId", appId);
        appDetailFragmentBundle.putString("appName", appName);
        appDetailFragmentBundle.putBoolean("isDownload", startDownloadImediately);
        appDetailFragmentBundle.putBoolean("page", isPage);
        appDetailFragment.setArguments(appDetailFragmentBundle);
        return appDetailFragment;
    }

    /**
     * 跳转到应用详情
     *
     * @param appId                   App id
     * @param startDownloadImediately 是否立马下载
     */
    public static AppDetailFragment newInstance(int appId, boolean startDownloadImediately) {
        // Empty name, so the title comes from the loaded app data.
        return newInstance(appId, "", startDownloadImediately);
    }

    /**
     * 跳转到应用详情
     *
     * @param appId   App id
     * @param appName App name
     */
    public static AppDetailFragment newInstance(int appId, String appName) {
        return newInstance(appId, appName, false);
    }

    /**
     * Returns null for a null appInfo instead of a fragment, so callers must check the result.
     */
    public static AppDetailFragment newInstance(SimpleAppInfo appInfo) {
        return appInfo != null ? newInstance(appInfo, false, false) : null;
    }

    /**
     * 跳转到应用详情
     *
     * @param appInfo App Info
     */
    public static AppDetailFragment newInstance(SimpleAppInfo appInfo, boolean startDownloadImediately, boolean isPage) {
        return appInfo != null ? newInstance(appInfo.getAppId(), appInfo.getAppName(), startDownloadImediately, isPage) : null;
    }

    /**
     * Builds the share title, text and link from string resource patterns, the link pattern taking
     * a host and the app id, then shows the share dialog in this fragment's child fragment manager
     * with the app icon.
     */
    private void shareApp(int appId, String appName,
                          String versionName, String appIcon) {

        // Without a name, or with app id 0, no dialog is shown.
        if (TextUtils.isEmpty(appName) || appId == 0) {
            return;
        }

        //分享标题
        String title = getFormattedString(R.string.pattern_share_title,
                getStringSafe(R.string.share_title_app));

        //分享内容
        String content = getFormattedString(R.string.pattern_share_app,
                appName, versionName);

        //分享Url
        String url = getFormattedString(R.string.pattern_url_app,
                "http://m.gamecommunity.example", appId);

        //显示分享dialog
        ShareHelper.getInstance(getActivity()).showShareDialog(getChildFragmentManager(), title, content, url, appIcon, null);
    }

    /**
     * 设置页面标题
     *
     * @param app App Detail
     */
    private void updateTitle(DetailItem_App app) {
        // For appId 2493 the title is appName exactly as passed, with no suffix; for any other id
        // the argument name wins over the loaded one and either gets the 社区 suffix, so "Foo"
        // becomes "Foo社区".
        if (appId == 2493) {
            setTitle(appName);
        } else {
            if (!TextUtils.isEmpty(appName)) {
                setTitle(String.format("%s社区", appName));
            } else {
                setTitle(String.format("%s社区", app.getAppName()));
            }
        }
    }

    /**
     * 用新的Fragment替换详情区域
     *
     * @param fragment Fragment
     */
    private void replaceDetailFragment(Fragment fragment) {
        // Uses the child fragment manager, so the detail fragment lives inside this one and is
        // swapped on every load. commitAllowingStateLoss lets the replace go through even after
        // this fragment's state was saved, at the cost that the change may be lost if that state
        // is restored.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.layout_fragment_detail_app, fragment, getTag());
        ft.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_app;
    }

    /**
     * A null reply gives null data, which onLoadComplete treats as nothing loaded.
     */
    protected AppDetailData getDetailData(AppDetailJson data) {
        return data != null ? data.getData() : null;
    }

    /**
     * Always parses into AppDetailJson with the shared Gson from ApiUrls, whatever class is
     * passed; parseProtocol and parseJson both route here.
     */
    public AppDetailJson parseDetailJson(String json, Class<AppDetailJson> responseDataClass) {
        return ApiUrls.getGson().fromJson(json, AppDetailJson.class);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {

        if (toolbar != null) {

            toolbar.inflateMenu(R.menu.menu_detail_app);

            Menu menu = toolbar.getMenu();

            if (menu != null) {

                MenuItem shareMenuItem = menu.findItem(R.id.menuitem_menu_detail_app_share);
                MenuItem searchMenuItem = menu.findItem(R.id.menuitem_menu_detail_app_search);

                // For appId 2493 the share item is removed, so no share click can occur; otherwise
                // its action view's clicks go to handleClick. The search action view is wired in
                // either case.
                if (appId == 2493) {
                    menu.removeItem(R.id.menuitem_menu_detail_app_share);
                } else {
                    MenuItemCompat.getActionView(shareMenuItem).setOnClickListener(this);
                }

                MenuItemCompat.getActionView(searchMenuItem).setOnClickListener(this);
            }
        }
    }

    @Override
    protected Object convert(ResponseData responseData) {
        // The cast holds because createRequest asks for AppDetailJson replies; any other
        // ResponseData type would throw here.
        AppDetailJson detailJson = (AppDetailJson) responseData;
        return getDetailData(detailJson);
    }

    @Override
    public void onSuccess(EssayKeywordAndTagListData data) {

        try {
            // Both the task result and detailAdapter must exist; a result arriving before the
            // first load with an app is dropped.
            if (data != null && detailAdapter != null) {

                List<EssayTagData> tags = data.getEssayTagDataList();
                List<String> keywords = data.getKeywordsList();

                // Tags are set and the tag icon switched on only for a non-empty list, so an empty
                // result leaves earlier tags in place.
                if (tags != null && tags.size() > 0) {
                    detailAdapter.setEssayTags(tags);
                    detailAdapter.updateEssayTagIcon(true);
                }

                // The local list shadows the field; only a non-empty list replaces the stored
                // keywords.
                if (keywords != null && keywords.size() > 0) {
                    this.keywords = keywords;
                }
            }


        } catch (Exception e) {

        }
    }

    @Override
    public void onError(int errorCode, String errorDesc) {

        //当话题获取失败时，不影响详情的主流程
    }


    @Override
    public boolean shouldCache() {
        return true;
    }

    /**
     * 获取页面名称
     *
     * @return 页面名称
     */
    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_app_detail);
    }

    @Override
    public ResponseData parseProtocol(String result, Class responseDataClass) {
        return parseDetailJson(result,responseDataClass);
    }

    @Override
    public RequestConfig<AppDetailJson> createRequest(boolean ignoreCache) {
        // The URL is built from appId and the token current when the request is made, so a login
        // changes the next request.
        return new RequestConfig<>(ApiUrls.appDetailUrl(appId, AppInstance.getInstance().getToken()),AppDetailJson.class);

    }

    @Override
    public Object parseJson(String result, Class responseDataClass) {
        return parseDetailJson(result,responseDataClass);
    }


    /**
     * Shows the guide view as the enter animation starts and hides it when the exit animation
     * ends, so the view stays visible for the whole exit animation.
     */
    class GuideAnimationListener implements Animation.AnimationListener {

        private View guideView;

        public GuideAnimationListener(View guideView) {
            this.guideView = guideView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

            if (animation == guideEnterAnimation) {
                if (guideView != null) {
                    guideView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == guideExitAnimation) {
                if (guideView != null) {
                    guideView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Acts only while the guide is visible. The exit animation is not started again once it
     * reports having started, and GONE is set later by GuideAnimationListener when it ends.
     * Clearing the guide-shown flag keeps onLoadComplete from showing the guide again.
     */
    public void hideGuide() {

        if (guideView != null) {
            if (guideView.getVisibility() == View.VISIBLE) {
                if (!guideExitAnimation.hasStarted()) {
                    guideView.startAnimation(guideExitAnimation);
                }

                AppInstance.getInstance().setGuideShown(false);
            }
        }
    }

    @Override
    protected void setTitle(String title) {
        super.setTitle(title);

        //设置标题可以点击
        if (toolbar != null) {
            // Makes the title clickable; handleClick has no case for the title id, so its clicks
            // go on to the base class.
            TextView titleView = (TextView) toolbar.findViewById(R.id.tv_bar_title);
            titleView.setOnClickListener(this);
            titleView.setClickable(true);
            titleView.setOnClickListener(this);
        }
    }

    @Override
    protected boolean handleClick(final View view) {

        // Every case below needs loaded data with a non-null app; before that, all clicks go
        // straight to super.handleClick.
        if (data != null) {
            DetailItem_App app = ((AppDetailData) data).getApp();

            if (app != null) {

                switch (view.getId()) {

                    //转发
                    case R.id.layout_menu_detail_app_share:
                        // Shares with the loaded app's id and name, not the arguments, so a
                        // fragment created with an empty name can still share.
                        shareApp(app.getAppId(), app.getAppName(), app.getVersionName(), app.getAppIcon());
                        reportPageEvent(R.string.label_app_detail_share);
                        return true;

                    case R.id.layout_menu_search_button:
                        // keywords may still be null here if the keyword task has not succeeded
                        // yet.
                        addFragment(SearchFragment.newInstance((AppDetailData) data, keywords));
                        showMessage("020006");
                        return true;

                    //发帖按钮
                    case R.id.ib_poss_essay:

                        // Logged-in users get the post form for appId with the loaded label
                        // options, others the login page; both receive this fragment as callback,
                        // and the event is reported either way.
                        if (UserSession.getInstance().isLoggedIn()) {
                            PostEssayFragment fragment = PostEssayFragment.newInstance(appId, 0, ((AppDetailData) data).getEssayLabelOptions(), this);
                            MainActivity.getInstance().addFragment(fragment);
                        } else {
                            addFragment(LoginFragment.newInstance(this, null));
                        }

                        showMessageWithCode("020012", R.string.label_app_detail_post_essay);
                        return true;

                    case R.id.iv_guide_twowayview:
                        hideGuide();
                        return true;

                    case R.id.tv_scroll_to_top:

                        if (detailAdapter != null) {
                            // The label is hidden again by the scroll listener once the first
                            // visible row changes.
                            detailAdapter.resetScrollPosition();
                        }
                        showMessageWithCode("020019", R.string.tag_scroll_to_top);
                        return true;
                }
            }
        }

        return super.handleClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are filled here, before onViewCreated runs; with no arguments appId stays 0 and
        // the other fields keep their defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            appId = bundle.getInt("appId");
            appName = bundle.getString("appName");
            isDownload = bundle.getBoolean("isDownload", false);
            isPage = bundle.getBoolean("page");
            // Registers this appId with AppListManager each time the fragment is created.
            AppListManager.getInstance(getActivity()).add(appId);
        }

        // The back button shows only for a positive app id.
        handleBackVisibility(appId > 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        possEssayButton = (ImageButton) view.findViewById(R.id.ib_poss_essay);
        // guideView is used without a null check, so the layout must contain iv_guide_twowayview.
        guideView = view.findViewById(R.id.iv_guide_twowayview);
        guideView.setOnClickListener(this);

        if (possEssayButton != null) {
            possEssayButton.setOnClickListener(this);
        }

        // Built only on the first onViewCreated; later views reuse it.
        if (guideListener == null) {
            guideListener = new GuideAnimationListener(guideView);
        }

        // Both animations are loaded again for each new view and share the one listener.
        guideEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_guide_enter);
        guideEnterAnimation.setAnimationListener(guideListener);
        guideExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_guide_exit);
        guideExitAnimation.setAnimationListener(guideListener);
        // Hidden until onLoadComplete decides whether to show it.
        guideView.setVisibility(View.GONE);

        scrollToTopView = (TextView) view.findViewById(R.id.tv_scroll_to_top);

        if (scrollToTopView != null) {
            scrollToTopView.setOnClickListener(this);
        }
    }

    @Override
    public void onVisibilityChanged(boolean mVisible, boolean fromPager) {

        // Any exception, such as data still being null or detailAdapter not built yet, is caught
        // and logged instead of thrown.
        try {

            //没有应用信息时无需处理
            if (((AppDetailData) data).getApp() == null) {
                return;
            }

            // Only becoming visible reloads the child's app detail; becoming hidden does nothing.
            if (mVisible) {
                detailAdapter.loadAppDetail();
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A failed result passes false, which leaves the detail as it is.
     */
    @Override
    public void onResult(boolean succeed) {
        // After a login or a posted essay the content loads the detail again.
        onVisibilityChanged(succeed, false);
    }

    /**
     * The content's header was pulled open again: the guide over it is no longer needed.
     */
    public void onHeaderExpand() {
        hideGuide();
    }

    /**
     * Runs for cached and fresh results alike; each run with an app rebuilds the child fragment,
     * restarts the keyword task and redoes the guide check.
     */
    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);

        // A load without data leaves the title, child fragment and guide as they were.
        if (data == null) {
            return;
        }

        //应用详情
        DetailItem_App app = ((AppDetailData) data).getApp();

        if (app != null) {

            //更换标题
            updateTitle(app);

            //显示应用详情
            detailAdapter = AppDetailFragment2.newInstance((AppDetailData) data, isDownload, isPage, this);
            // Reset so only the first child gets the immediate-download flag.
            isDownload = false;

            detailAdapter.setScrollListener(new OnBottomScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Moving upward to a row other than 0 shows the label.
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                    //向上滑动且不在顶部时显示置顶按钮
                    if (firstVisibleItem < lastFirstVisibleItem && firstVisibleItem != 0) {
                        //可见
                        scrollToTopView.setVisibility(View.VISIBLE);
                    } else if (lastFirstVisibleItem != firstVisibleItem) {
                        // Any other change of first row, including reaching row 0, hides it: with
                        // last 5, first 3 shows the label, then first 0 hides it because 0 differs
                        // from 3, and the same row twice changes nothing.
                        scrollToTopView.setVisibility(View.GONE);
                    }

                    // Stored after the check so the next callback compares against this one.
                    lastFirstVisibleItem = firstVisibleItem;
                }

                @Override
                public void onReachBottom() {
                }
            });

            // Replaces any earlier child with the new one.
            replaceDetailFragment(detailAdapter);

            // Runs on the executor with the loaded app's id; the result comes back to onSuccess or
            // onError here.
            TaskExecutor.execute(new EssayKeywordTask(getContext(), app.getAppId(), this));

            //是否显示引导图
            if (AppInstance.getInstance().isGuideShown() && data != null && ((AppDetailData) data).getIsFollowing()) {
                // Animates the guide in only when the global guide flag is set and the user
                // follows this app; hideGuide clears that flag.
                guideView.startAnimation(guideEnterAnimation);
            } else {
                guideView.setVisibility(View.GONE);
            }
        }
    }
}
