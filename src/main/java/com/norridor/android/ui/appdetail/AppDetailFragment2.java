/*
 * Shows the detail page for one app. A collapsible header holds the icon, name, size and version,
 * screenshots, description, score, follow button and community sign-in and level data, and below
 * it sits a child list of posts that can be re-sorted by game tab. Data comes from the fragment
 * arguments at creation or from loadAppDetail's network call, and both paths reach bindAppViews,
 * which writes the shared app and appDetail fields into the views. A ScrollableLayout holds the
 * header and the list, and measureHeaderHeight sets how far it may scroll, measuring again after
 * each layout pass. Download, account and like events call back into the fragment and redraw the
 * parts they affect, and binding depends on onViewCreated having found the views first.
 */
package com.norridor.android.ui.appdetail;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.GameTabsAdapter;
import com.norridor.android.adapter.ScreenshotAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.ListItem_GameTabs;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.AppDetailData;
import com.norridor.android.entity.data.DataCommunitySign;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.EssayTagData;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.json.AppDetailJson;
import com.norridor.android.entity.json.JsonCommunitySign;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.util.EventTracker;
import com.norridor.android.stat.EventUploader;
import com.norridor.android.task.FollowCommunityTask;
import com.norridor.android.task.UnFollowCommunityTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.browser.BrowserImageFragment;
import com.norridor.android.ui.browser.TitledBrowserFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.fragment2.ScoreEssayListFragment;
import com.norridor.android.ui.fragment.appdetail.AppEssaySearchFragment;
import com.norridor.android.ui.fragment2.EssayPostListener;
import com.norridor.android.ui.dialog.AppMissionDialog;
import com.norridor.android.ui.dialog.EssayTagDialog;
import com.norridor.android.ui.widget.download.DownloadButtonNew;
import com.norridor.android.util.DeviceInfo;
import net.youmi.android.libs.common.device.DeviceIdUtils;
import com.norridor.android.util.RatingBarUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;
import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.util.ScreenInfo;
import net.youmi.android.libs.common.util.ThreadPool;

import okhttp3.ResponseBody;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.noties.scrollable.ScrollableLayout;

/**
 * Acts as its own listener for global layout, pull-to-refresh, pull-readiness checks, account
 * changes, screenshot taps, essay likes, download status and progress, and scroll position. Most
 * external events end in a partial rebind of the views found in onViewCreated.
 */
public class AppDetailFragment2 extends TrackedFragment implements
        ViewTreeObserver.OnGlobalLayoutListener, uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener,
        ViewDelegate, UserSession.AccountListener,
        ItemClickListener<String>, EssayLikeCallback,
        DownloadManager.AppStatusListener, DownloadManager.AppInfoListener,
        ru.noties.scrollable.OnScrollChangedListener, ru.noties.scrollable.OnStateChangeListener {
    /**
     * Read before it is flipped in the expand click: when false, the description gets unlimited
     * lines; when true, it is cut back to two lines.
     */
    private boolean descriptionExpanded = false;
    /**
     * Stays true until the first onGlobalLayout, so the automatic scroll to the post list for
     * followed apps happens once and not on every later re-measure.
     */
    private boolean firstLayout = true;

    /**
     * Comes from the "isDownload" argument and is consumed once, by onViewCreated or
     * refreshAppDetail, which start the download click and then reset it so it cannot fire twice.
     */
    private boolean autoDownload;

    /**
     * 屏幕截图及标签的View
     */

    private ImageView iconView;
    private TextView nameText;
    private TextView sizeVersionText;
    private TextView downloadCountText;
    private DownloadButtonNew downloadButton;
    private TwoWayView screenshotView;
    private ScreenshotAdapter screenshotAdapter;
    /**
     * The list handed to ScreenshotAdapter in onCreate. bindAppViews clears and refills this same
     * object and then notifies the adapter, so the field must not be replaced with a new list.
     */
    private List<String> screenshotUrls;
    /**
     * Set in onViewCreated, and being non-null is what lets updateHeaderLayout, onGlobalLayout and
     * addFragment add or remove the layout listener. Each of them reads the observer again from
     * descriptionText before using it.
     */
    private ViewTreeObserver layoutObserver;
    private TextView descriptionText;
    private TextView expandText;

    /**
     * 关注按钮
     */
    private TextView followButton;

    /**
     * 评分模块的View
     */
    private RelativeLayout scoreLayout;
    private FrameLayout scoreDivider;
    private TextView averageScoreText;
    private RatingBar averageScoreBar;
    private TextView myScoreText;

    private View headerView;

    /**
     * 游戏攻略的View
     */
    private TextView gameTabText;
    private View gameTabMenuView;
    private PopupWindow gameTabPopup;
    private ListView gameTabList;
    private GameTabsAdapter gameTabAdapter;
    /**
     * Position in gameTabs of the selected tab. It is not the id sent to the list: for the
     * defaults, position 1 carries id 2 and position 2 carries id 1.
     */
    private int selectedGameTab = 0;
    /**
     * The getRealId of the selected tab, passed to the post list as its sort key.
     */
    private int selectedGameTabId = 0;

    /**
     * Filled by initGameTabs and given to GameTabsAdapter in onCreate, so the popup menu and the
     * selection logic read the same entries.
     */
    private List<ListItem_GameTabs> gameTabs = new ArrayList<>();
    /**
     * Created by the first selectGameTab call and attached to the page. Later tab changes only
     * call setData on it, so the child fragment is never rebuilt.
     */
    private EssayPostListener cooperationListFragment;
    private List<EssayTagData> essayTags = new ArrayList<>();
    private EssayTagDialog tagDialog;
    /**
     * Parsed in bindScoreViews. If parsing fails, the value from the previous bind is kept, which
     * starts at 0.
     */
    private float averageScore;
    private float myScore;
    /**
     * Always gives one decimal place: 8 becomes "8.0" and 7.46 becomes "7.5".
     */
    private DecimalFormat scoreFormat = new DecimalFormat("0.0");

    /**
     * Receives every scroll event of the post list, forwarded by the wrapper built in
     * selectGameTab.
     */
    private OnBottomScrollListener scrollListener;

    /**
     * 社区信息的View
     */
    private View communityLevelView;
    private TextView signinsCountText;
    private TextView essaysCountText;
    private TextView commentsCountText;
    private TextView communityLevelText;
    private TextView upgradeExpText;
    private TextView currentExpText;
    private ProgressBar expProgress;
    private TextView signButton;
    private TextView rankButton;
    private TextView essayTagText;

    /**
     * Passed on to LoginFragment and to the post list fragment so they can report back. It is set
     * directly on the instance and is not stored in the arguments bundle.
     */
    private ResultCallback fragmentListener;

    /**
     * 当前显示的应用
     */
    private DetailItem_App app;
    /**
     * 应用详情内容实体
     */
    private AppDetailData appDetail;

    /**
     * Built in onViewCreated. Both outcomes of loadAppDetail stop its spinner, and isReadyForPull
     * checks it so a second pull is not started while one is still running.
     */
    protected uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout refreshHelper;

    /**
     * 请求应用详情的配置
     */
    private RequestConfig<AppDetailJson> detailRequest;
    /**
     * The request currently in flight. loadAppDetail cancels it before queuing a new one, so a
     * stale response cannot overwrite a newer one.
     */
    private Call detailCall;

    /**
     * 主页面ScrollableLayout需要的状态监听器、和监听委托
     */
    private ScrollableLayout scrollLayout;
    private ru.noties.scrollable.CanScrollVerticallyDelegate canScrollDelegate;
    /**
     * The largest scroll offset of scrollLayout, computed in measureHeaderHeight from the measured
     * header parts.
     */
    private int scrollableHeight;
    /**
     * The scroll offset at which the screenshot strip is collapsed. It bounds the parallax in
     * onScrollChanged and is the target of the first-layout scroll in onGlobalLayout.
     */
    private int collapseHeight;

    /**
     * 该Fragment的整体布局
     */
    private View rootView;

    /**
     * Puts the detail under "app" and the auto-download flag under "isDownload", which onCreate
     * reads back, plus a "page" flag. The listener is set on the instance instead of the bundle.
     */
    public static AppDetailFragment2 newInstance(AppDetailData selectedApp, boolean autoDownload, boolean isPage, ResultCallback listener) {
        AppDetailFragment2 fragment = new AppDetailFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable("app", selectedApp);
        bundle.putBoolean("isDownload", autoDownload);
        bundle.putBoolean("page", isPage);
        fragment.setArguments(bundle);
        fragment.setFragmentListener(listener);
        return fragment;
    }

    /**
     * Builds the sort menu shown by the game-tab label. Outside touch is enabled and a background
     * drawable is set so that a tap outside the popup closes it.
     */
    private void initGameTabMenu(LayoutInflater inflater) {
        gameTabMenuView = inflater.inflate(R.layout.menu_game_tab, null);
        gameTabList = (ListView) gameTabMenuView.findViewById(R.id.lv_game_tab);
        gameTabList.setAdapter(gameTabAdapter);
        gameTabPopup = new PopupWindow(gameTabMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gameTabPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        gameTabPopup.setTouchable(true);
        gameTabPopup.setFocusable(true);
        gameTabPopup.setBackgroundDrawable(new BitmapDrawable());
        gameTabPopup.setOutsideTouchable(true);
    }

    /**
     * 应用详情数据预处理并向view层更新
     *
     * @param appData 应用详情数据
     */
    private void bindAppDetail(AppDetailData appData) {
        // Passes true so that each full rebind also resets the post list to the first game tab.
        refreshAppDetail(appData, true);
    }

    /**
     * Redraws the header from appData, keeping the old app and detail when appData or its app is
     * null. When scrollPosition is true it reselects tab 0, which also pushes fresh data into an
     * existing post list.
     */
    private void refreshAppDetail(AppDetailData appData, boolean scrollPosition) {
        // Returns early when the fragment is detached, because the views and resources used below
        // would not be usable.
        if (!isAdded()) {
            return;
        }
        DetailItem_App detailItemApp = null;
        if (appData != null) {
            detailItemApp = appData.getApp();
        }
        if (appData != null && detailItemApp != null) {
            appDetail = appData;
            app = detailItemApp;
        }

        // The header height depends on the texts just bound, so the layout is measured only after
        // binding.
        bindAppViews();

        updateHeaderLayout();

        // Runs the pending download click once. Clearing the flag stops the next refresh from
        // starting it again.
        if (autoDownload) {
            app.handleOnClick(getChildFragmentManager());
            autoDownload = false;
        }

        if (scrollPosition) {
            selectGameTab(0);
        }

    }

    /**
     * 提交社区打卡的请求
     *
     * @param params 打卡请求的相关参数
     */
    private void submitCommunitySign(Map<String, String> params) {
        // Sends the sign-in parameters and handles both outcomes through ThreadPool.post before
        // touching views. An error shows a message and re-enables the sign button that signIn
        // disabled. A success shows the sign count and points gained, copies the new grade and
        // points into the community data, marks it signed in, and rebinds the page, which greys
        // the button out.
        ContextApiRequest<JsonCommunitySign> request = new ContextApiRequest<>(getActivity(), "request_community_sign", JsonCommunitySign.class, "https://api.mobi.gamehub.example/mission/nativeCommunitySignin/",
                params, new ResponseListener<JsonCommunitySign>() {
            @Override
            public void onError(String tag, final int result, final String message) {
                ThreadPool.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(ErrorMessages.errorMessage(result, message));
                        if (signButton != null) {
                            signButton.setEnabled(true);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(String tag, final JsonCommunitySign data) {
                if (data != null) {
                    ThreadPool.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            DataCommunitySign dataCommunitySign = data.getData();

                            if (dataCommunitySign != null) {
                                showFormattedToast(R.string.text_community_sign_success,
                                        dataCommunitySign.getSignInNum(), dataCommunitySign.getAddPoint());
                            }
                            // The level fields are updated in place on the current detail, so
                            // bindAppViews can read them without a new request.
                            AppDetailData.CommunityData communityData = appDetail.getCommunityData();
                            if (communityData != null && dataCommunitySign != null) {
                                communityData.setGrade(dataCommunitySign.getGrade());
                                communityData.setNextGrade(dataCommunitySign.getNextGrade());
                                communityData.setPoint(dataCommunitySign.getPoint());
                                communityData.setNextGradeNeedPoint(dataCommunitySign.getNextGradeNeedPoint());
                                communityData.setHasSignin(true);

                                // Goes through bindAppDetail, so a successful sign-in also resets
                                // the post list to the first tab.
                                bindAppDetail(appDetail);
                            }
                        }
                    });
                }
            }
        });
        request.execute();
    }

    /**
     * 用给定的Fragment替换攻略容器，并加入回退栈
     *
     * @param fragment 任意Fragment
     */
    private void replaceCooperationFragment(Fragment fragment) {
        // Returns when there is no activity or it is finishing. commitAllowingStateLoss lets the
        // swap go through even after state was saved, and such a change is not kept on restore.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_fragment_detail_app_cooperation, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Copies every header field from app into its view. The whole body sits in one try, so an
     * exception is logged and every view after the failing step keeps its previous content.
     */
    private void bindAppViews() {

        if (app == null) {
            return;
        }
        try {

            //加载应用的图标
            Glide.with(this)
                    .load(app.getAppIcon())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iconView);

            //更新应用的名称
            nameText.setText(app.getAppName());
            //更新应用版本和大小
            String size = getFormattedString(R.string.app_size, app.getApkSizeStr());
            // Size and version come from two format strings and are joined with one space into a
            // single line.
            String version = getFormattedString(R.string.app_version, app.getVersionName());
            String sizeAndVersion = size + " " + version;
            sizeVersionText.setText(sizeAndVersion);
            //更新应用的下载数量
            downloadCountText.setText(app.getDownCount());
            List<ListItem_Picture> pictures = app.getScreenshot();
            screenshotUrls.clear();

            for (ListItem_Picture pic : pictures) {
                screenshotUrls.add(pic.getImgUrl());
            }
            screenshotAdapter.notifyDataSetChanged();

            //设置App介绍的文字内容
            String description = app.getDescription();
            if (description != null) {
                Spanned spanned = Html.fromHtml(description);
                descriptionText.setText(spanned);
            }

            //设置下载按钮
            downloadButton.setDisableText(app.getDownloadLabel());
            //初始化应用的安装状态
            app.initAppInfoStatus(getActivity());
            //设置应用的安装状态
            downloadButton.setStatus(app.getAppStatus());
            // The progress is read from DownloadManager by the app's package URL, so a download
            // already running shows its progress as soon as the page binds.
            int progress = DownloadManager.getInstance(getActivity()).getProgress(app.getOwkUrl());
            downloadButton.setProgress(progress);
            refreshDownloadButton();

            int appId = app.getAppId();

            // 应用2493只保留安装按钮，头部不可点击，隐藏介绍
            if (2493 == appId) {
                AppStatus appStatus = app.getAppStatus();
                if (appStatus != AppStatus.UPDATABLE) {
                    downloadButton.setVisibility(View.GONE);
                }
                headerView.setOnClickListener(null);
                descriptionText.setVisibility(View.GONE);
                expandText.setVisibility(View.GONE);
            } else {
                // Any app other than 2493 gets the button shown again, so a hide from an earlier
                // bind does not stay.
                downloadButton.setVisibility(View.VISIBLE);
            }

            // Clicks on the follow button reach handleClick under its id, which calls
            // toggleFollow.
            if (followButton != null) {
                updateFollowButton();
                followButton.setOnClickListener(this);
            }

            if (signinsCountText != null) {
                Spanned two = Html.fromHtml(getFormattedString(R.string.text_today_signins_count_detail_app, app.getTodaySigninsCount()));
                signinsCountText.setText(two);
            }

            if (essaysCountText != null) {
                Spanned two = Html.fromHtml(getFormattedString(R.string.text_today_essays_count_detail_app, app.getTodayEssaysCount()));
                essaysCountText.setText(two);
            }


            if (commentsCountText != null) {
                Spanned two = Html.fromHtml(getFormattedString(R.string.text_today_comments_count_detail_app, app.getTodayCommentsCount()));
                commentsCountText.setText(two);
            }

            // The sign button first gets the unsigned style. The logged-in branch below replaces
            // it when the community data says the user has already signed in.
            if (signButton != null) {
                signButton.setText(getStringSafe(R.string.community_sign));
                signButton.setBackgroundResource(R.drawable.shape_rect_orange);
                signButton.setTextColor(getColorValue(R.color.common_orange_checked));

                signButton.setEnabled(true);
            }
            //目前的经验和到达下一等级的经验
            int point = 0, nextPoint = 0;
            //当前经验等级的背景
            GradientDrawable grad;
//=====================初始化当前的等级背景
            if (communityLevelText != null && communityLevelText.getBackground() instanceof
                    GradientDrawable) {
                grad = (GradientDrawable) communityLevelText.getBackground();
            } else {
                grad = new GradientDrawable();
                grad.setCornerRadius(ScreenInfo.getInstance(mainActivity).dp(2.0F));
            }
            grad.setColor(mainActivity.getResources().getColor(R.color.common_grey_light));
//=====================处理有关的经验字符串
            String upgradeExpLabel = getStringSafe(R.string.text_level_exp_upgrade_defalut);
            String currentCommunityTitle = getFormattedString(R.string.text_level_community, "?");
            //判断是否登录
            UserSession userSession = UserSession.getInstance();

            if (userSession.isLoggedIn()) {
                AppDetailData.CommunityData communityData = appDetail.getCommunityData();
                if (communityData != null) {
                    //显示是否已签到
                    if (signButton != null && communityData.getHasSignin()) {
                        signButton.setText(getStringSafe(R.string.text_community_has_sign));
                        signButton.setBackgroundResource(R.drawable.shape_rect_grey);
                        signButton.setTextColor(getColorValue(R.color.common_grey_light));

                        signButton.setEnabled(false);
                    }

                    upgradeExpLabel = getFormattedString(R.string.text_level_exp_upgrade,
                            communityData.getNextGradeNeedPoint());
                    currentCommunityTitle = getFormattedString(R.string.text_level_community, String.valueOf(communityData.getGrade()));
                    point = communityData.getPoint();
                    // The bar spans from zero to the next grade: with 120 points and 80 still
                    // needed, max is 200 and progress 120, so it is 60% full.
                    nextPoint = communityData.getNextGradeNeedPoint() + point;

                    //初始化当前等级的背景颜色
                    grad.setColor(mainActivity.getResources().getColor(communityData.getLvColorId()));
                }
            }
            //设置升级信息
            if (upgradeExpText != null) {
                upgradeExpText.setText(upgradeExpLabel);
            }
            //设置当前等级标题
            if (communityLevelText != null) {
                communityLevelText.setText(currentCommunityTitle);
                communityLevelText.setBackgroundDrawable(grad);
            }
            //设置当前经验文字
            if (currentExpText != null) {
                currentExpText.setText(String.valueOf(point));
            }
            //设置下一等级的经验
            if (expProgress != null) {
                expProgress.setMax(nextPoint);
                expProgress.setProgress(point);
                expProgress.invalidate();
            }


        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Measures right away with the current sizes, then registers onGlobalLayout so the heights are
     * measured again after the next layout pass, when texts that just changed have their real
     * size.
     */
    private void updateHeaderLayout() {
        measureHeaderHeight();
        if (layoutObserver != null) {
            // The observer taken before the view was attached is dead by now: ask the view again
            layoutObserver = descriptionText.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(this);
        }
    }

    /**
     * 测量头部折叠的高度和可以滚动的高度
     */
    private void measureHeaderHeight() {
        // Measuring the header before the views are found throws, and the exception is logged
        // here, leaving the old max scroll in place.
        try {
            //测量折叠的高度
            collapseHeight = (int) (screenshotView.getMeasuredHeight() + getDimensionSafe(R.dimen.spacing_block) * 2);

            //测量可以展开的高度
            scrollableHeight = collapseHeight + headerView.getMeasuredHeight() +
                    descriptionText.getMeasuredHeight() + expandText.getMeasuredHeight() + essaysCountText.getMeasuredHeight() +
                    communityLevelView.getMeasuredHeight();

            // The score row and its divider count only when the detail says to show the score,
            // matching the visibility set in bindScoreViews.
            if (appDetail.getIsShowGameScore() == 1) {
                //显示评分时加上评分模块的高度
                scrollableHeight += scoreLayout.getMeasuredHeight() + scoreDivider.getMeasuredHeight();
            }

            // Caps scrolling so the header can move up by exactly the height measured above and no
            // further.
            scrollLayout.setMaxScrollY(scrollableHeight);
        } catch (Throwable e) {
            Logger.e(e);
        }
    }

    /**
     * 安装按钮重绘制
     */
    private void refreshDownloadButton() {
        // Redraws the button from the app's current label and status. The progress value is left
        // as it was.
        downloadButton.setDisableText(app.getDownloadLabel());
        downloadButton.setStatus(app.getAppStatus());
    }

    /**
     * Resets the tab list to the three default sort tabs and selects the first one. The list
     * object itself is kept because GameTabsAdapter holds it.
     */
    private void initGameTabs() {

        if (gameTabs != null) {
            gameTabs.clear();
            //添加默认的三种攻略选项卡
            gameTabs.add(new ListItem_GameTabs("\u9ed8\u8ba4", 0, false, R.drawable.selector_detail_newest));
            // The second tab shown carries real id 2 and the third carries id 1, so position and
            // id differ for these two.
            gameTabs.add(new ListItem_GameTabs("\u65f6\u95f4", 2, false, R.drawable.selector_detail_newest));
            gameTabs.add(new ListItem_GameTabs("\u70ed\u5ea6", 1, false, R.drawable.selector_detail_hot));
            selectedGameTab = 0;
            selectedGameTabId = 0;
        }
    }

    /**
     * 关注或取消关注
     */
    private void toggleFollow() {
        // Sends a logged-out user to login first. Otherwise it sends a follow or unfollow request
        // based on the current flag, with the button disabled until the answer arrives. An error
        // re-enables it directly, while a success flips the flag and lets updateFollowButton
        // re-enable it.
        if (!UserSession.getInstance().isLoggedIn()) {
            addFragment(LoginFragment.newInstance(fragmentListener, null));
            return;
        }

        if (appDetail == null) return;

        if (followButton != null) {
            followButton.setEnabled(false);
        }

        boolean isFollowing = appDetail.getIsFollowing();
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        int appId = appDetail.getApp().getAppId();

        // Each direction logs its own tracking code before its request is sent.
        if (!isFollowing) {
            showMessageWithCode("020003", R.string.label_app_detail_follow);
            FollowCommunityTask followCommunityTask = new FollowCommunityTask(getActivity(), appId, userId, sessionId, new com.norridor.android.task.callback.ResultCallback() {
                @Override
                public void onError(int code, String msg) {
                    showToast(ErrorMessages.errorMessage(code, msg));
                    if (followButton != null) {
                        followButton.setEnabled(true);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    showToast(getStringSafe(R.string.follow_community_success_tips));
                    if (appDetail != null) {
                        appDetail.setIsFollowing(true);
                        updateFollowButton();
                    }
                }
            });
            followCommunityTask.execute();
        } else {
            showMessageWithCode("020004", R.string.label_app_detail_unfollow);
            UnFollowCommunityTask unFollowCommunityTask = new UnFollowCommunityTask(getActivity(), appId, userId, sessionId, new com.norridor.android.task.callback.ResultCallback() {
                @Override
                public void onError(int code, String msg) {
                    showToast(ErrorMessages.errorMessage(code, msg));
                    if (followButton != null) {
                        followButton.setEnabled(true);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    showToast(getStringSafe(R.string.unfollow_community_success_tips));
                    if (appDetail != null) {
                        appDetail.setIsFollowing(false);
                        updateFollowButton();
                    }
                    // After an unfollow succeeds, the pending statistics events are flushed.
                    EventUploader.getInstance(getActivity()).flush();
                }
            });
            unFollowCommunityTask.execute();
        }
    }

    /**
     * 切换关注应用按钮的样式，如果是2493的应用，隐藏关注按钮
     */
    private void updateFollowButton() {
        // Sets the heart icon and text from the follow flag and returns with no change when the
        // detail or button is missing or the fragment is detached. Its last step re-enables the
        // button, which is how toggleFollow's disabled button comes back after a success.
        if (appDetail == null)
            return;
        if (followButton == null)
            return;
        if (!isAdded()) {
            return;
        }
        int appId = app.getAppId();
        boolean isFollowing = appDetail.getIsFollowing();
        //2493的应用只保留安装按钮
        if (2493 == appId) {
            // For app 2493 the button is hidden, but its text and icon are still updated below.
            followButton.setVisibility(View.GONE);
        }

        int drawableId = 0;
        if (isFollowing) {
            drawableId = R.drawable.ic_heart_followed;
        } else {
            drawableId = R.drawable.ic_heart_unfollow;
        }

        String text = "";
        if (isFollowing) {
            text = getStringSafe(R.string.followed_community_text);
        } else {
            text = getStringSafe(R.string.following_community_text);
        }
        followButton.setText(text);
        if (drawableId != 0) {

            Drawable drawable = getDrawableSafe(drawableId);

            // The icon height is three quarters of the text size, with the text size truncated to
            // an int first, so 40.5px text gives 30. The width keeps the icon's aspect ratio, so a
            // 48×64 icon becomes 22×30. When the icon reports no usable width, it falls back to a
            // square.
            int size = (int) followButton.getTextSize() * 3 / 4;
            int width = drawable.getIntrinsicWidth() * size / drawable.getIntrinsicHeight();
            if (width <= 0) {
                width = size;
            }
            drawable.setBounds(0, 0, width, size);
            followButton.setCompoundDrawables(drawable, null, null, null);
        }


        //恢复可点击
        followButton.setEnabled(true);

    }

    /**
     * When the detail turns the score on, it parses both scores, fills the rating bar on a
     * 10-point scale, sets the two labels, and makes the labels open the score lists through
     * handleClick. In every case, the row and divider visibility follow the flag.
     */
    public void bindScoreViews() {
        int visibility = View.VISIBLE;
        if (appDetail.getIsShowGameScore() == 1) {
            try {
                averageScore = Float.parseFloat(app.getScore());
                myScore = Float.parseFloat(app.getMyScore());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            RatingBarUtils.setRatingProgress(averageScoreBar, averageScore, 10.0F);
            if (averageScoreText != null) {
                averageScoreText.setText(Html.fromHtml(getFormattedString(R.string.text_header_app_detail_score_average, scoreFormat.format(averageScore))));
                averageScoreText.setOnClickListener(this);
            }
            if (myScoreText != null) {
                myScoreText.setText(Html.fromHtml(getFormattedString(R.string.text_header_app_detail_score_mine, scoreFormat.format(myScore))));
                myScoreText.setOnClickListener(this);
            }
        } else {
            visibility = View.GONE;
        }
        if (scoreLayout != null) {
            scoreLayout.setVisibility(visibility);
        }
        if (scoreDivider != null) {
            scoreDivider.setVisibility(visibility);
        }
    }

    /**
     * 选择攻略子页
     *
     * @param tabIndex 选择的下标
     */
    public void selectGameTab(final int tabIndex) {
        // Applies the tab change through ThreadPool.post and ignores an index beyond the tab list.
        // The first call creates the post list fragment, places it in the container, and lets the
        // ScrollableLayout drag it and ask it whether it can still scroll. Later calls only hand
        // the list the new sort id.
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (gameTabAdapter == null ||
                        gameTabs == null || tabIndex >= gameTabs.size()) {
                    return;
                }

                selectedGameTab = tabIndex;
                selectedGameTabId = gameTabs.get(selectedGameTab).getRealId();

                gameTabAdapter.setSelectedIndex(selectedGameTab);

                if (cooperationListFragment == null) {
                    cooperationListFragment = EssayPostListener.newInstance(app,
                            selectedGameTabId, fragmentListener, AppDetailFragment2.this);
                    // Wraps the list's scroll events so they are also passed to the listener set
                    // through setScrollListener. Reaching the bottom is not handled here.
                    cooperationListFragment.setScrollListener(new OnBottomScrollListener() {
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                            if (scrollListener != null) {
                                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                            }
                        }

                        @Override
                        public void onReachBottom() {

                        }
                    });
                    replaceCooperationFragment(cooperationListFragment);
                    if (scrollLayout != null) {
                        scrollLayout.setDraggableView(cooperationListFragment.getView());
                        if (canScrollDelegate == null) {
                            // Built once and reused, including by resetScrollPosition, which
                            // removes it for a moment and then restores it.
                            canScrollDelegate = new ru.noties.scrollable.CanScrollVerticallyDelegate() {
                                @Override
                                public boolean canScrollVertically(int direction) {
                                    return cooperationListFragment.canScrollVertically(direction);
                                }

                            };
                        }
                        scrollLayout.setCanScrollVerticallyDelegate(canScrollDelegate);
                    }
                } else {
                    // An existing list only gets the current app and sort id, so its position in
                    // the child fragment stack is kept.
                    cooperationListFragment.setData(app, selectedGameTabId);
                }

                //设置头部标题
                if (gameTabText != null && isAdded()) {
                    // The label shows the selected tab's name inside the order-by pattern, and it
                    // is set again in onStart.
                    String title = String.format(getStringSafe(R.string.order_by_game_tab), gameTabs.get(selectedGameTab).getName());
                    gameTabText.setText(title);
                }
            }
        });

    }

    @Override
    public void onCountUpdated(int first, int second) {
    }

    /**
     * Moves the screenshot strip by half the scroll distance while the offset is below the
     * collapsed height, so at 100px scrolled it moves 50px. Past that height the translation is no
     * longer updated. When the offset leaves exactly the collapsed height and header linking is
     * enabled, the parent AppDetailFragment is told the header is expanding.
     */
    @Override
    public void onScrollChanged(int scrollY, int oldScrollY, int maxScrollY) {
        if (oldScrollY != scrollY) {
            //截图区域随滚动做视差位移
            if (scrollY < collapseHeight) {
                int translationY = scrollY / 2;
                screenshotView.setTranslationY(translationY);
            }
            if (AppInstance.getInstance().isHeaderLinkEnabled() && oldScrollY == collapseHeight && scrollY != collapseHeight
                    && getParentFragment() instanceof AppDetailFragment && AppInstance.getInstance().isHeaderLinkEnabled()) {
                ((AppDetailFragment) getParentFragment()).onHeaderExpand();
            }
        }
    }

    /**
     * Applies the change through ThreadPool.post. The arrow and the click that opens the tag
     * dialog are added only when there is something new and the tag list is not empty. Otherwise
     * the label keeps just its left icon and stops taking clicks.
     */
    public void updateEssayTagIcon(boolean hasNew) {
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (essayTagText != null) {
                    Drawable iconLeft = getDrawableSafe(R.drawable.ic_label_green);
                    Drawable iconRight = null;
                    //标签栏最右边的按钮
                    if (hasNew && essayTags != null && essayTags.size() > 0) {
                        essayTagText.setOnClickListener(AppDetailFragment2.this);
                        iconRight = getDrawableSafe(R.drawable.ic_arrow_more_green);
                    } else {
                        essayTagText.setOnClickListener(null);
                    }

                    essayTagText.setCompoundDrawablesWithIntrinsicBounds(iconLeft, null, iconRight, null);
                    essayTagText.setCompoundDrawablePadding(4);
                }
            }
        });
    }

    /**
     * Only a successful like (result 0 with data) matters. It copies the new grade and points into
     * the community data and redraws with false, so the post list keeps its selected tab. The
     * sign-in flag is left as it was.
     */
    @Override
    public void onEssayLiked(int essayId, int result, DataEssayLike data) {
        if (data == null || result != 0) {
            return;
        }
        AppDetailData.CommunityData communityData = appDetail.getCommunityData();
        if (communityData != null) {
            communityData.setGrade(data.getGrade());
            communityData.setNextGrade(data.getNextGrade());
            communityData.setPoint(data.getPoint());
            communityData.setNextGradeNeedPoint(data.getNextGradeNeedPoint());
            refreshAppDetail(appDetail, false);
        }
    }

    /**
     * Handles each header control by id and returns true for those, passing every other id to the
     * parent class. Most cases also log a tracking code or page event after acting.
     */
    @Override
    protected boolean handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_header_detail_app_btn:
                if (app != null) {
                    app.handleOnClick(getChildFragmentManager());
                    EventTracker.trackAppAction(getActivity(), "020002", getPageName(), app.getAppStatus());
                }
                break;
            case R.id.tv_header_detail_app_follow_btn:
                toggleFollow();
                break;
            case R.id.tv_header_score_average:
                if (app != null) {
                    addFragment(ScoreEssayListFragment.newInstance(app.getAppId(), app.getAppName(),
                            1));
                }
                showMessageWithCode("020016", R.string.label_app_score);
                break;
            case R.id.tv_header_score_mine:
                if (app != null) {
                    addFragment(ScoreEssayListFragment.newInstance(app.getAppId(), app.getAppName(),
                            2));
                }
                showMessageWithCode("020017", R.string.label_app_score_mine);
                break;
            // Picks the line limit from the old flag, sets the text again so it lays out under
            // that limit, then flips the flag and the "more or less" label. The header height
            // changes, so the layout is measured again at the end.
            case R.id.tv_header_detail_app_description_expand:
                if (descriptionExpanded) {
                    descriptionText.setMaxLines(2);
                } else {
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                }

                String description = app.getDescription();
                if (description != null) {
                    Spanned spanned = Html.fromHtml(description);
                    descriptionText.setText(spanned);
                }
                if (descriptionExpanded) {
                    showMessageWithCode("020005", R.string.label_app_detail_cooperation_expand);
                } else {
                    reportPageEvent(R.string.label_app_detail_cooperation_close);
                }
                descriptionExpanded = !descriptionExpanded;

                expandText.setText(getStringSafe(descriptionExpanded ? R.string.detail_app_description_less : R.string.detail_app_description_more));

                updateHeaderLayout();
                break;
            case R.id.ll_post_essay_content:
                break;
            case R.id.tv_community_essay_tag:
                // With no tags nothing opens. An earlier dialog is dismissed before a new one is
                // built, so only one is ever shown.
                if (essayTags == null || essayTags.size() == 0) {
                    break;
                }
                if (essayTags != null) {
                    if (tagDialog != null) {
                        tagDialog.dismissAllowingStateLoss();
                        tagDialog = null;
                    }
                    tagDialog = EssayTagDialog.newInstance(essayTags, new ItemClickListener<EssayTagData>() {
                        @Override
                        public void onItemClick2(EssayTagData item, View view, int position) {
                            // Picking a tag opens the essay search filtered by that tag and closes
                            // the dialog.
                            addFragment(AppEssaySearchFragment.newInstanceForTag(appDetail, item));
                            tagDialog.dismissAllowingStateLoss();
                        }
                    });
                }
                tagDialog.show(getChildFragmentManager(), "showf");
                showMessageWithCode("020020", R.string.tag_app_essay_tag);
                break;
            case R.id.tv_gametab:
                //点击攻略的子页
                if (!gameTabPopup.isShowing()) {
                    // The list is measured with unspecified size to find its natural width for the
                    // popup. The x offset lines the popup's right edge up with the label, minus
                    // half a block: a 300px label, 120px popup and 16px block give an x offset of
                    // 172 and a y offset of 8.
                    int spaceOffset = (int) getDimensionSafe(R.dimen.spacing_block) / 2;
                    gameTabList.measure(0, 0);
                    gameTabPopup.setWidth(gameTabList.getMeasuredWidth());
                    gameTabPopup.showAsDropDown(gameTabText, gameTabText.getMeasuredWidth() - gameTabPopup.getWidth() - spaceOffset, spaceOffset);
                    showMessage("020007");
                } else {
                    gameTabPopup.dismiss();
                }
                break;

            case R.id.rl_community_level:
                // The mission dialog opens only when the detail carries a mission.
                if (appDetail.getAppMission() != null) {
                    AppMissionDialog.newInstance(appDetail.getAppMission()).show(getChildFragmentManager(), "community_reward_role");
                }
                break;
            case R.id.tv_community_sign_btn:
                signIn();
                showMessageWithCode("020015", R.string.label_app_detail_cooperation_sign);
                break;
            case R.id.tv_community_rank:
                if (app != null) {
                    //未登录默认为0
                    int userId = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserId() : 0;
                    showFragment(TitledBrowserFragment.newInstance(app.getAppName(),
                            getFormattedString(R.string.pattern_url_browser_community_rank, "http://m.gamehub.example", app.getAppId(), userId)));
                }
                showMessageWithCode("020021", R.string.label_app_rank);
                break;
            default:
                return super.handleClick(view);
        }

        return true;
    }

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        return scrollLayout != null
                && scrollLayout.getScrollY() <= 0 && refreshHelper != null && !refreshHelper.isRefreshing();
    }

    @Override
    public void onStateChanged(int first, int second) {
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_app_detail_cooperation);
    }

    /**
     * A pull reloads the whole detail, and loadAppDetail stops the spinner when the request ends.
     */
    @Override
    public void onRefreshStarted(View view) {
        // 重新加载详情
        loadAppDetail();
    }

    /**
     * 请求应用详情
     */
    public void loadAppDetail() {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                AppDetailJson data = ApiUrls.parseResponse(response, AppDetailJson.class);
                if (refreshHelper != null) {
                    refreshHelper.setRefreshComplete();
                }
                if (data != null && isVisible()) {
                    // 请求成功，加载主界面
                    AppDetailData dataDetail = data.getData();
                    bindAppDetail(dataDetail);
                    bindScoreViews();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (refreshHelper != null) {
                    refreshHelper.setRefreshComplete();
                }
            }
        };


        detailRequest = new RequestConfig<>(ApiUrls.detailUrl(app.getAppId(), AppInstance.getInstance().getClientId()), AppDetailJson.class);


        // The earlier call is cancelled before the new one is queued, so only the latest response
        // can reach the views.
        if (detailCall != null) {
            detailCall.cancel();
        }
        detailCall = HttpManager.getInstance().enqueue(true, detailCall, detailRequest, callback);
    }

    /**
     * Sends a logged-out user to login and returns with no request when the detail is missing, the
     * community data is missing (with a message), or the user has already signed in. Otherwise it
     * sends the request and disables the button until submitCommunitySign gets an answer.
     */
    public void signIn() {
        //登录之后才可以
        if (!UserSession.getInstance().isLoggedIn()) {
            addFragment(LoginFragment.newInstance());
            return;
        }

        if (appDetail == null) {
            return;
        }

        AppDetailData.CommunityData communityData = appDetail.getCommunityData();
        if (communityData == null) {
            showToast("数据异常！打卡失败");
            return;
        }

        if (communityData.getHasSignin()) {
            return;
        }
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        String imei = DeviceIdUtils.getImei(getActivity());
        String appId = String.valueOf(app.getAppId());

        submitSignRequest(String.valueOf(userId), sessionId, imei, appId);

        if (signButton != null) {
            signButton.setEnabled(false);
        }
    }

    /**
     * Every parameter is sent as a string, so numeric ids are turned into text before this call.
     */
    public void submitSignRequest(String userId, String sessionId, String imei, String appId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("imei", imei);
        params.put("appId", appId);

        submitCommunitySign(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle argument = getArguments();
            if (argument != null) {
                appDetail = (AppDetailData) argument.getSerializable("app");
                if (appDetail != null) {
                    app = appDetail.getApp();
                }
                autoDownload = argument.getBoolean("isDownload", false);

                // Without a detail and its app, the tabs and adapters are not built, so the later
                // binding has nothing to work with.
                if (appDetail == null || app == null) {

                } else {

                    initGameTabs();

                    screenshotUrls = new ArrayList<>();
                    screenshotAdapter = new ScreenshotAdapter(this, getActivity(), screenshotUrls, this);

                    gameTabAdapter = new GameTabsAdapter(getActivity(), app.getAppId(), gameTabs, new ItemClickListener<ListItem_GameTabs>() {
                        @Override
                        public void onItemClick2(ListItem_GameTabs item, View view, int position) {
                            if (position != gameTabAdapter.getSelectedIndex()) {
                                selectGameTab(position);
                                String title = String.format(getStringSafe(R.string.order_by_game_tab), item.getName());
                                gameTabText.setText(title);
                                if (gameTabPopup.isShowing()) {
                                    gameTabPopup.dismiss();
                                }
                            }
                        }
                    });
                }

            }
            UserSession.getInstance().addAccountListener(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            initGameTabMenu(inflater);
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detail_app_cooperation, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenshotUrls != null) {
            screenshotUrls.clear();
        }
        if (screenshotView != null) {
            screenshotView.setAdapter(null);
        }
        if (rootView != null) {
            rootView = null;
        }
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadManager.getInstance(getActivity()).removeAppStatusListener(this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (!isAdded()) {
            return;
        }
        measureHeaderHeight();
        if (appDetail != null && appDetail.getIsFollowing() && firstLayout) {
            //已关注且首次布局时，滚动到攻略列表
            if (scrollLayout != null) {
                scrollLayout.scrollTo(0, collapseHeight);
            }
        }
        if (layoutObserver != null) {
            layoutObserver = descriptionText.getViewTreeObserver();
            layoutObserver.removeGlobalOnLayoutListener(this);
        }
        firstLayout = false;
    }

    @Override
    public void onItemClick2(String item, View view, int position) {
        List<ListItem_Picture> screenshot = app.getScreenshot();
        if (screenshot != null) {
            ArrayList<String> imgUrls = new ArrayList<>(screenshot.size());
            for (ListItem_Picture picture : screenshot) {
                imgUrls.add(picture.getImgUrl());
            }

            Intent intent = BrowserImageFragment.newIntent(getActivity(), imgUrls, position);
            startActivity(intent);
        }

        showMessageWithCode("020001", R.string.label_app_detail_cooperation_pics);
    }

    @Override
    public void onAppStatusChanged(final SimpleAppInfo item) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (item != null) {//如果下载的状态改变，刷新界面
                    int appId = app.getAppId();
                    if (item.getAppId() == appId) {
                        app.setDownloadStatus(item.getDownloadStatus());
                        app.initAppInfoStatus(getActivity());
                        refreshDownloadButton();
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(String owkUri, final int progress, long fileSize) {
        try {
            if (owkUri != null && app != null && owkUri.equals(app.getOwkUrl())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadButton != null) {
                            downloadButton.setProgress(progress);
                        }
                    }
                });

            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        loadAppDetail();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            //头部View
            iconView = (ImageView) view.findViewById(R.id.iv_header_detail_app_icon);
            nameText = (TextView) view.findViewById(R.id.tv_header_detail_app_name);
            nameText.setSelected(true);
            sizeVersionText = (TextView) view.findViewById(R.id.tv_header_detail_app_size_version);
            downloadCountText = (TextView) view.findViewById(R.id.tv_header_detail_app_downloadcount);


            followButton = (TextView) view.findViewById(R.id.tv_header_detail_app_follow_btn);
            screenshotView = (TwoWayView) view.findViewById(R.id.twv_header_detail_app_screenshot);
            screenshotView.setOrientation(TwoWayLayoutManager.Orientation.HORIZONTAL);
            screenshotView.setScrollbarFadingEnabled(false);
            screenshotView.setAdapter(screenshotAdapter);
            headerView=view.findViewById(R.id.layout_header_detail_app_header);
            descriptionText = (TextView) view.findViewById(R.id.tv_header_detail_app_description);

            // Taking the observer here makes layoutObserver non-null, which is what lets
            // updateHeaderLayout add the layout listener.
            layoutObserver = descriptionText.getViewTreeObserver();

            communityLevelView = view.findViewById(R.id.rl_community_level);
            expandText = (TextView) view.findViewById(R.id.tv_header_detail_app_description_expand);
            signinsCountText = (TextView) view.findViewById(R.id.tv_today_signins_count_detail_app);
            essaysCountText = (TextView) view.findViewById(R.id.tv_today_essays_count_detail_app);
            commentsCountText = (TextView) view.findViewById(R.id.tv_today_comments_count_detail_app);

            communityLevelText = (TextView) view.findViewById(R.id.tv_community_level);
            currentExpText = (TextView) view.findViewById(R.id.tv_current_exp);
            upgradeExpText = (TextView) view.findViewById(R.id.tv_upgrade_exp);
            communityLevelView.setOnClickListener(this);

            essayTagText = (TextView) view.findViewById(R.id.tv_community_essay_tag);

            scoreLayout = (RelativeLayout) view.findViewById(R.id.rl_header_detail_app_score);
            scoreDivider = (FrameLayout) view.findViewById(R.id.fl_score_divider);
            averageScoreText = (TextView) view.findViewById(R.id.tv_header_score_average);
            averageScoreBar = (RatingBar) view.findViewById(R.id.rb_header_score_average);
            myScoreText = (TextView) view.findViewById(R.id.tv_header_score_mine);

            //社区部分
            expProgress = (ProgressBar) view.findViewById(R.id.pb_exp_community);
            signButton = (TextView) view.findViewById(R.id.tv_community_sign_btn);
            rankButton = (TextView) view.findViewById(R.id.tv_community_rank);
            signButton.setOnClickListener(this);
            rankButton.setOnClickListener(this);
            expandText.setOnClickListener(this);

            downloadButton = (DownloadButtonNew) view.findViewById(R.id.tv_header_detail_app_btn);
            downloadButton.setOnClickListener(this);

            scrollLayout = (ScrollableLayout) view.findViewById(R.id.sl_fragment_detail);
            scrollLayout.setOnStateChangeListener(this);
            scrollLayout.setOnScrollChangedListener(this);

            //下拉刷新
            refreshHelper = new uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout(getActivity());

            // Only scrollLayout is pullable, and a pull starts after about a third of the scroll
            // distance. The view delegate for its class is this fragment, so isReadyForPull
            // decides when a pull may begin.
            uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh.from(getActivity())
                    .insertLayoutInto((ViewGroup) view)
                    .theseChildrenArePullable(new View[]{scrollLayout})
                    .listener(this)
                    .options(new uk.co.senab.actionbarpulltorefresh.library.Options.Builder().scrollDistance(0.33333334F).build())
                    .useViewDelegate(scrollLayout.getClass(), this)
                    .setup(refreshHelper);

            gameTabText = (TextView) view.findViewById(R.id.tv_gametab);
            gameTabText.setOnClickListener(this);

            DownloadManager.getInstance(getActivity()).addAppStatusListener(this);
            DownloadManager.getInstance(getActivity()).addAppInfoListener(this);

            //自动下载
            if (autoDownload) {
                // The pending download starts once here, and clearing the flag stops
                // refreshAppDetail from starting it again.
                app.handleOnClick(getChildFragmentManager());
                autoDownload = false;
            }

            bindScoreViews();
            bindAppViews();
            selectGameTab(0);
            updateHeaderLayout();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (gameTabText != null && isAdded()) {
            String title = String.format(getStringSafe(R.string.order_by_game_tab), gameTabs.get(
                    selectedGameTab).getName());
            gameTabText.setText(title);
        }
    }

    public void setFragmentListener(ResultCallback listener) {
        fragmentListener = listener;
    }

    @Override
    public void addFragment(Fragment fragment) {
        if (layoutObserver != null) {
            layoutObserver = descriptionText.getViewTreeObserver();
            layoutObserver.removeGlobalOnLayoutListener(this);//防止移除之后布局还回调
        }
        super.addFragment(fragment);
    }

    /**
     * 重置滑动到展示头部
     */
    public void resetScrollPosition() {
        if (cooperationListFragment != null) {
            cooperationListFragment.scrollToSelection();
        }
        if (scrollLayout != null) {
            //取消滑动的检测
            scrollLayout.setCanScrollVerticallyDelegate(null);
            //定位到(0 0)这个位置
            scrollLayout.scrollTo(0, 0);
            //恢复滑动的监测
            scrollLayout.setCanScrollVerticallyDelegate(canScrollDelegate);
        }
    }

    public void setEssayTags(List<EssayTagData> tags) {
        // A null list is ignored. Otherwise the tags are copied into the existing list, which the
        // next tag dialog reads.
        if (tags != null) {
            essayTags.clear();
            essayTags.addAll(tags);
        }
    }

    /**
     * The listener gets every scroll event from the post list through the wrapper built in
     * selectGameTab.
     */
    public void setScrollListener(OnBottomScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }
}
