/*
 * Builds a home screen as a pull-to-refresh, paged list: it requests the index endpoint, parses
 * the reply into IndexHomeJson, puts the header part into a banner carousel, a featured community
 * card, up to four followed communities and up to four recommended apps, and hands the list part
 * to HomeAdapter. Clicks on any of these open detail, list or browser fragments and send a
 * tracking event. Download, app-status and account callbacks refresh the adapters or reload the
 * data. onCreate builds the lists and adapters that createHeaderView later attaches. The Handler,
 * bannerRunnable and userScrolling together drive the banner's auto-advance, and onDestroyView
 * stops it.
 */
package com.norridor.android.ui.home;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.AppListAdapter2;
import com.norridor.android.adapter.CommunityAdapter2;
import com.norridor.android.adapter.HomeAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.pager.ListStatePagerAdapter;
import com.norridor.android.pager.LoopPagerAdapter;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.IndexHomeData;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.json.IndexHomeJson;
import com.norridor.android.entity.primitive.Header_Home;
import com.norridor.android.entity.primitive.Header_Home_BannerItem;
import com.norridor.android.entity.primitive.IndexCommunityItem;
import com.norridor.android.entity.primitive.ListItem_Home;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.fragment.ItemFragment;
import com.norridor.android.ui.base.ReselectListener;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.ArticleDetailFragment;
import com.norridor.android.ui.browser.BrowserWebFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.fragment2.AppListFragment;
import com.norridor.android.ui.fragment2.CommunityListFragment;
import com.norridor.android.ui.fragment2.HotListFragment;
import com.norridor.android.ui.fragment2.SubjectDetailFragment;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.RequestSigner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.widget.abslistview.MaxRowListView;

/**
 * 为你推荐首页Fragment
 */
public class HomeFragment extends ScrollListFragment implements
        ViewPager.OnPageChangeListener, View.OnTouchListener, UserSession.AccountListener, HomeAdapter.HomeItemClickListener,
        ItemClickListener, DownloadManager.AppStatusListener,
        DownloadManager.AppInfoListener, AppStatusNotifier.AppStatusListener, ReselectListener, ItemFragment.OnImageClickListener, ListCallback<Object, ResponseData> {
    /**
     * Banner 图片 ViewPager
     */
    private ViewPager bannerPager;
    /**
     * Banner 的指示器
     */
    private com.viewpagerindicator.IconPageIndicator bannerIndicator;
    /**
     * Banner 图片的地址列表
     */
    private List<String> bannerUrls;
    /**
     * Banner 相关的数据列表
     */
    private List<Header_Home_BannerItem> bannerItems;
    /**
     * 复合社区布局
     */
    private View communityLayout;
    /**
     * 关注的社区布局
     */
    private View followLayout;
    /**
     * 复合社区的名称文本控件
     */
    private TextView communityNameText;
    /**
     * 复合社区的每日签到人数文本控件
     */
    private TextView signinsCountText;
    /**
     * 复合社区的每日发文数文本控件
     */
    private TextView essaysCountText;
    /**
     * 复合社区的每日评论数文本控件
     */
    private TextView commentsCountText;

    /**
     * 复合社区的图标
     */
    private ImageView communityIcon;
    /**
     * 论坛的等级文字
     */
    private TextView communityLevelText;

    /**
     * 复合社区有未读的帖子
     */
    private TextView communityUnreadView;
    /**
     * 关注的游戏 的文本布局
     */
    private TextView followTagNameText;
    /**
     * 热门排行 的文本布局
     */
    private TextView topTagNameText;
    /**
     * 底部列表的适配器
     */
    private HomeAdapter homeAdapter;
    /**
     * 复合社区标签
     */
    private TextView complexTitleText;

    /**
     * 复合社区讨论更多
     */
    private ImageView discussNoticeIcon;

    /**
     * 关注的社区标签列表
     */
    private MaxRowListView followTagList;

    /**
     * 关注的社区适配器
     */
    private CommunityAdapter2 followCommunityAdapter;
    /**
     * 关注的社区列表
     */
    private List<IndexCommunityItem> communityList;
    /**
     * 轮播图的适配器
     */
    private ListStatePagerAdapter bannerAdapter;

    /**
     * Handler 用于启动 Runnable
     */
    private Handler handler;
    /**
     * 切换 Banner 图片的 Runnable
     */
    private Runnable bannerRunnable;
    /**
     * 用户是否正在滑动 Banner 图片
     */
    private boolean userScrolling = false;

    /**
     * 首页推荐Tag 列表
     */
    private MaxRowListView topTagList;

    /**
     * 首页推荐Tag 列表的适配器
     */
    private AppListAdapter2 topAppAdapter;

    /**
     * 首页推荐Tag 列表 热门/新游
     */
    private View topNewLayout;
    /**
     * 关注的游戏 全部
     */
    private View followTagAllLayout;
    /**
     * 热门新游全部
     */
    private View topTagAllLayout;

    /**
     * 首页推荐Tag 列表的数据
     */
    private List<ListItem_App> appList;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_home;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ListView listView) {
        // Inflated with no parent, so the layout's root params are not applied. The banner, follow
        // and recommend adapters created in onCreate are attached here, so they must already exist
        // when this runs.
        View headerView = inflater.inflate(R.layout.header_home, null);
        /** Banner相关View的处理 */
        bannerPager = (ViewPager) headerView.findViewById(R.id.vp_header_home_banner);
        bannerIndicator = (com.viewpagerindicator.IconPageIndicator) headerView.findViewById(R.id.pi_header_home_banner);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        /** 复合社区相关的View处理 */
        communityLayout = headerView.findViewById(R.id.layout_home_index_complex);
        // The fragment itself is the click listener. handleClick below matches this view's id to
        // open the featured community.
        communityLayout.setOnClickListener(this);
        communityNameText = (TextView) communityLayout.findViewById(R.id.tv_listitem_index_community_name);
        signinsCountText = (TextView) communityLayout.findViewById(R.id.tv_today_signins_count);
        essaysCountText = (TextView) communityLayout.findViewById(R.id.tv_today_essays_count);
        commentsCountText = (TextView) communityLayout.findViewById(R.id.tv_today_comments_count);
        communityIcon = (ImageView) communityLayout.findViewById(R.id.iv_listitem_index_community_icon);
        communityLevelText = (TextView) communityLayout.findViewById(R.id.tv_community_level);
        communityUnreadView = (TextView) communityLayout.findViewById(R.id.tv_community_unread);

        /** 社区标签相关的View的处理 */
        followLayout = headerView.findViewById(R.id.layout_header_home_follow_community);
        complexTitleText = (TextView) headerView.findViewById(R.id.tv_home_index_complex_title);
        discussNoticeIcon = (ImageView) headerView.findViewById(R.id.iv_complex_discuss_notice);

        // The follow section and the recommend section both contain a child with id
        // layout_home_tag_all. handleClick tells them apart by comparing the clicked view with
        // each section's own child.
        followTagAllLayout = followLayout.findViewById(R.id.layout_home_tag_all);
        followTagAllLayout.setOnClickListener(this);
        followTagList = (MaxRowListView) followLayout.findViewById(R.id.lv_home_tag);
        // Four rows matches the four-item cap that bindHeaderData applies to the
        // followed-community list.
        followTagList.setMaxRows(4);
        followTagList.setAdapter(followCommunityAdapter);
        followTagNameText = (TextView) followLayout.findViewById(R.id.tv_home_tag_name);
        if (followTagNameText != null) {
            followTagNameText.setText(R.string.followed_game);
        }

        /** 首页推荐布局相关的View处理 */
        topNewLayout = headerView.findViewById(R.id.layout_header_home_top_new);
        topTagAllLayout = topNewLayout.findViewById(R.id.layout_home_tag_all);
        topTagAllLayout.setOnClickListener(this);
        topTagNameText = (TextView) topNewLayout.findViewById(R.id.tv_home_tag_name);
        topTagNameText.setText(R.string.tag_list_ol_top);
        topTagList = (MaxRowListView) topNewLayout.findViewById(R.id.lv_home_tag);
        topTagList.setMaxRows(4);
        topTagList.setAdapter(topAppAdapter);
        return headerView;
    }

    /**
     * The cls argument is ignored. The reply is always parsed as IndexHomeJson with the shared
     * Gson from ApiUrls.
     */
    public IndexHomeJson parseIndexHomeJson(String response, Class<IndexHomeJson> cls) {
        return ApiUrls.getGson().fromJson(response, IndexHomeJson.class);
    }

    /**
     * Returns null when the reply or its data block is missing. bindHeaderData then hides the
     * whole header.
     */
    public Header_Home extractHeader(IndexHomeJson json) {
        return json != null && json.getData() != null ? json.getData().getHeader() : null;
    }

    @Override
    public List parseList(ResponseData data) {
        return getHomeList((IndexHomeJson) data);
    }

    @Override
    public Object parseHeader(ResponseData data) {
        return extractHeader((IndexHomeJson) data);
    }

    @Override
    public void onItemClick2(Object item, View view, int position) {
        // Items delivered through the generic item callback are treated as apps, so a non-app item
        // would fail the cast here.
        onAppClick((ListItem_App) item, view, position);
    }

    public void onAppClick(ListItem_App app, View view, int position) {
        try {
            // A tap on the action button runs the app's own click handling (for example a
            // download) unless the app is disabled. Any other tap opens the app's detail page.
            // Exceptions are swallowed, so a failed navigation is silent.
            if (view.getId() == R.id.dtv_app_action && !AppStatus.DISABLE.equals(app.getAppStatus())) {
                app.handleOnClick(getChildFragmentManager());
            } else {
                showFragment(AppDetailFragment.newInstance(app));
            }
            // The tracking event is sent only when the app belongs to the recommended-apps list
            // shown in the header.
            if (appList != null && appList.contains(app)) {
                reportCommunityClick("0205");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Apps always go through action type 0, which opens app details. Banner items carry their own
     * action type.
     */
    private void openItem(Object item) {
        if (item == null) {
            return;
        }
        try {
            if (item instanceof ListItem_App) {
                ListItem_App app = (ListItem_App) item;
                openItemByAction(item, 0, app.getAppId(), app.getAppItemIcon(), app.getAppName());
            } else if (item instanceof Header_Home_BannerItem) {
                Header_Home_BannerItem bannerItem = (Header_Home_BannerItem) item;
                // For type 1 (subject) the image URL is passed as the url argument. Every other
                // type passes the banner's link URL.
                if (bannerItem.getActionType() == 1) {
                    openItemByAction(bannerItem, bannerItem.getActionType(),
                            bannerItem.getId(), bannerItem.getImgUrl(), bannerItem.getAppName());
                } else {
                    openItemByAction(bannerItem, bannerItem.getActionType(),
                            bannerItem.getId(), bannerItem.getUrl(), bannerItem.getAppName());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps an action type to a destination. Types 0 and 5 open app details, 1 opens a subject
     * page, 2 a web page, 3 an article, and 4 an essay. For 1 and 4 the appId argument serves as
     * that page's id. Any other type does nothing.
     */
    private void openItemByAction(Object item, int actionType, int appId, String url, String appName) {
        switch (actionType) {
            case 0:
            case 5:
                // 跳转到 APP 详情
                showFragment(AppDetailFragment.newInstance(appId, appName));
                break;
            case 1:
                // 跳转到游戏专题
                showFragment(SubjectDetailFragment.newInstance(appId, url));
                break;
            case 2:
                // 跳转到网页
                showFragment(BrowserWebFragment.newInstance(url));
                break;
            case 3:
                // 跳转到文章详情
                showFragment(ArticleDetailFragment.newInstance(url));
                break;
            case 4:
                // 跳转到帖子详情
                showFragment(EssayDetailFragment.newInstance(appId, url, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageClick(int itemIndex) {
        // itemIndex comes from the banner adapter's image click. Only the upper bound is checked
        // against the current banner list before the item is opened and the click is reported.
        if (null != bannerPager && null != bannerItems && itemIndex < bannerItems.size()) {
            Header_Home_BannerItem item = bannerItems.get(itemIndex);
            openItem(item);
            reportBannerClick();
        }
    }

    @Override
    public void onAppStatusChanged(Context context, String packageName) {
        // This package-based callback updates both adapters on the calling thread. Null package
        // names are skipped.
        if (topAppAdapter != null && packageName != null) {
            topAppAdapter.refreshByPackage(packageName);
        }
        if (null != homeAdapter && packageName != null)
            homeAdapter.onAppStatusChanged(context, packageName);
    }

    @Override
    public void onAppStatusChanged(final SimpleAppInfo appInfo) {
        // This callback and the progress callback below switch to the UI thread before touching
        // adapters, because they update views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (topAppAdapter != null)
                    topAppAdapter.setDownloadStatus(appInfo.getOwkUrl(), appInfo.getDownloadStatus());
                if (null != homeAdapter) {
                    homeAdapter.onAppStatusChanged(appInfo);
                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final String url, final int progress, final long speed) {
        // Progress is matched by download URL in the recommend adapter. HomeAdapter also receives
        // the speed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (topAppAdapter != null) {
                    topAppAdapter.setProgress(url, progress);
                }
                if (null != homeAdapter) {
                    homeAdapter.onDownloadProgress(url, progress, speed);
                }
            }
        });
    }

    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        // Any change to the account reloads the whole page, so header data that depends on the
        // user is fetched again.
        loader.reload();
    }

    /**
     * Grid download button: runs the app's click handling unless it is disabled, and otherwise
     * opens details. The event is reported with an empty code in either case.
     */
    @Override
    public void onAppItemClick(ListItem_App appItem, View appItemView, int position) {
        // 跳转到 APP 详情
        if (appItemView.getId() == R.id.dtv_grid_app_home_download && appItem.getAppStatus() != AppStatus.DISABLE) {
            appItem.handleOnClick(getChildFragmentManager());
        } else {
            showFragment(AppDetailFragment.newInstance(appItem.getAppId(), appItem.getAppName()));
        }
        reportCommunityClick("");
    }

    @Override
    public void onHomeItemClick(ListItem_Home appItem, View itemView, int position) {
        try {
            int viewId = itemView.getId();
            // Only the "all" link of a home list row is handled. It opens that row's full app list
            // by id and name. Other view ids fall through with no action.
            switch (viewId) {
                case R.id.layout_home_tag_all:
                /*
                * 首页推荐游戏，更多推荐游戏
                */
                    showFragment(AppListFragment.newInstance(appItem.getId(), appItem.getName()));
                    reportTagClick(getString(R.string.label_jallarel_game_item_click));
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 解析数据请求回来的Json 数据
     */
    @Override
    public ResponseData parseProtocol(String response, Class cls) {
        // Delegates to parseIndexHomeJson, so the loader always receives an IndexHomeJson.
        return parseIndexHomeJson(response, cls);
    }

    /**
     * 创建首页的请求
     */
    @Override
    public RequestConfig<IndexHomeJson> createRequest(boolean isPullToRefresh) {
        // The request carries the common parameters: installed packages, version code and page.
        Map<String, String> params = ApiUrls.commonParams(getActivity());
        // Parameter order matters here. The stale "key" from commonParams is removed and "p" is
        // added first, and only then is the map signed again, so the signature covers the
        // requested page. A pull-to-refresh keeps the parameters exactly as commonParams built
        // them.
        if (!isPullToRefresh) {
            // commonParams signs page 1; the next page is asked for by its number, signed again.
            params.remove("key");
            params.put("p", String.valueOf(getNextPage()));
            RequestSigner.putSignature(params);
        }
        return new RequestConfig<IndexHomeJson>(ApiUrls.indexUrl(), IndexHomeJson.class, params);
    }

    @Override
    protected ListAdapter2<ListItem_Home> getAdapter2() {
        // The base list fragment fills its items list through this adapter. The adapter was built
        // in onCreate around that same items list.
        return homeAdapter;
    }

    /**
     * 取出首页列表数据
     *
     * @param json json 数据
     * @return 首页列表，无数据时为 null
     */
    public List<ListItem_Home> getHomeList(IndexHomeJson json) {
        // Reads the list from the data block cast to IndexHomeData. A missing reply or data block
        // gives null.
        return json != null && json.getData() != null ? ((IndexHomeData) json.getData()).getList() : null;
    }

    @Override
    public Object parseJson(String json, Class cls) {
        // Same parsing as parseProtocol, used where a plain Object result is expected.
        return parseIndexHomeJson(json, cls);
    }

    @Override
    public void updateHeader() {
        // Called when new header data arrives. All binding is done in bindHeaderData.
        bindHeaderData();
    }

    private void bindHeaderData() {
        try {
            // With no header data the entire header view is hidden rather than showing stale
            // content.
            if (null == headerData) {
                headerView.setVisibility(View.GONE);
                return;
            }
            List<Header_Home_BannerItem> bannerItems = ((Header_Home) headerData).getHeaders();
            // 如果轮播图片的数据存在，则显示出来
            if (null != bannerItems) {
                // The banner lists are emptied in place and the adapter and indicator are notified
                // before refilling. This makes both drop their old pages before the new count is
                // reported. The list objects are never replaced, because the pager adapter was
                // built around bannerUrls.
                this.bannerItems.clear();
                bannerUrls.clear();
                bannerAdapter.notifyDataSetChanged();
                bannerIndicator.notifyDataSetChanged();
                this.bannerItems.addAll(bannerItems);
                for (Header_Home_BannerItem item : bannerItems) {
                    bannerUrls.add(item.getImgUrl());
                }
                bannerAdapter.notifyDataSetChanged();
                bannerIndicator.notifyDataSetChanged();
                // After the refill the pager jumps to an offset that lines up with the first
                // banner item. The timer is restarted below.
                centerBanner();

                // Removing pending callbacks before posting keeps a single rotation chain running,
                // even when the header is bound repeatedly.
                handler.removeCallbacks(bannerRunnable);
                handler.postDelayed(bannerRunnable, 5555);
            }

            /** 显示复合社区 */
            IndexCommunityItem indexComplexData = ((Header_Home) headerData).getOwanCommunity();
            if (null != indexComplexData) {
                communityLayout.setVisibility(View.VISIBLE);
                String iconUrl = indexComplexData.getIcon();

                // The community icon is loaded with center-crop and cross-fade, and the disk cache
                // keeps the source image.
                Glide.with(this).load(iconUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(communityIcon);

                communityNameText.setText(indexComplexData.getAppName());
                // The count strings are format resources run through Html.fromHtml, so markup in
                // the resource can style the number.
                Spanned signinsCountSpan = Html.fromHtml(getContext().getString(R.string.text_today_signins_count, indexComplexData.getSigninsCount()));
                signinsCountText.setText(signinsCountSpan);
                signinsCountText.setVisibility(View.VISIBLE);
                Spanned essaysCountSpan = Html.fromHtml(getContext().getString(R.string.text_today_essays_count, indexComplexData.getEssaysCount()));
                essaysCountText.setText(essaysCountSpan);
                Spanned commentsCountSpan = Html.fromHtml(getContext().getString(R.string.text_today_comments_count, indexComplexData.getCommentsCount()));
                commentsCountText.setText(commentsCountSpan);


                //设置等级
                GradientDrawable gradientDrawable;
                // An existing GradientDrawable background on the level label is reused and
                // recolored. Otherwise a new one with 2 dp corners is created.
                if (communityLevelText != null && communityLevelText.getBackground() instanceof GradientDrawable) {
                    gradientDrawable = (GradientDrawable) communityLevelText.getBackground();
                } else {
                    gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(net.youmi.android.libs.common.util.ScreenInfo.getInstance(getContext()).dp(2.0F));
                }
                int communityGrade = indexComplexData.getGrade();
                gradientDrawable.setColor(getContext().getResources().getColor(R.color.common_grey_light));
                String gradeString = getContext().getString(R.string.text_level_community, String.valueOf(communityGrade));
                gradientDrawable.setColor(getContext().getResources().getColor(indexComplexData.getLvColorId()));
                if (communityLevelText != null) {
                    communityLevelText.setBackgroundDrawable(gradientDrawable);
                    communityLevelText.setText(gradeString);
                    // A grade of -1 or lower hides the level label. Grade 0 and above shows text
                    // such as the formatted level for "3".
                    communityLevelText.setVisibility(communityGrade > -1 ? View.VISIBLE : View.GONE);
                }

                if (communityUnreadView != null) {
                    // Only the value 1 counts as unread. Any other value hides the marker.
                    communityUnreadView.setVisibility(indexComplexData.getHasUnReadEssays() == 1 ? View.VISIBLE : View.GONE);
                }
            } else {
                communityLayout.setVisibility(View.GONE);
            }
            /** 显示用户关注的社区 */
            List<IndexCommunityItem> followList = ((Header_Home) headerData).getFollowCommunitys();
            if (null != followList) {
                communityList.clear();
                // Copies at most four followed communities. For example, with 6 followed, items 0
                // to 3 are shown and the "all" link appears. With 3 followed, all 3 are shown and
                // the link is hidden. With 0 followed, the whole section is hidden.
                for (int i = 0; i < followList.size() && i < 4; i++) {
                    IndexCommunityItem followItem = followList.get(i);
                    communityList.add(followItem);
                }
                followCommunityAdapter.notifyDataSetChanged();
                followLayout.setVisibility(followList.size() > 0 ? View.VISIBLE : View.GONE);
                // This uses the server list's full size, not the capped copy, so exactly four or
                // more entries reveal the "all" link.
                followTagAllLayout.setVisibility(followList.size() >= 4 ? View.VISIBLE : View.GONE);
            }

            List<ListItem_App> olgRecommendList = ((Header_Home) headerData).getOlgRecommendList();
            if (null != olgRecommendList) {
                appList.clear();
                appList.addAll(olgRecommendList);
                topAppAdapter.notifyDataSetChanged();
                // The "all" link for recommended apps appears only when the server sent at least
                // four apps.
                topTagAllLayout.setVisibility(olgRecommendList.size() >= 4 ? View.VISIBLE : View.GONE);
            }
            // The header becomes visible only after every section has bound. Any Throwable above
            // is swallowed and leaves the header's visibility as it was.
            headerView.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
        }
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_home_game);
    }

    /**
     * 截取数据，通过点击不同的控件
     *
     * @param view 点击的控件
     * @return true, 表示点击事件能处理
     * false, 表示点击事件不能处理，调父类处理
     */
    @Override
    protected boolean handleClick(View view) {
        try {
            int viewId = view.getId();
            // Before header data exists, no header view is handled here and every click goes to
            // the base class.
            if (headerData == null)
                return super.handleClick(view);
            switch (viewId) {
                case R.id.layout_home_index_complex:
                /*
                * 首页复合社区布局，跳转到社区详情
                */
                    IndexCommunityItem indexComplexItem = ((Header_Home) headerData).getOwanCommunity();
                    if (null != indexComplexItem) {
                        showFragment(AppDetailFragment.newInstance(indexComplexItem.getAppId(), indexComplexItem.getAppName()));
                        showMessageWithCode("0202", R.string.label_jallarel_complex_discuss);
                        // Opening the community clears the unread flag in the cached item and
                        // hides the marker right away, without waiting for a reload.
                        indexComplexItem.setHasUnReadEssays(0);
                        if (communityUnreadView != null) {
                            communityUnreadView.setVisibility(indexComplexItem.getHasUnReadEssays() == 1 ? View.VISIBLE : View.GONE);
                        }
                    }
                    return true;
                case R.id.layout_home_tag_all:
                /*
                * 关注社区，查看更多社区
                * 首页推荐，查看更多新游
                */
                    if (view.equals(followLayout.findViewById(R.id.layout_home_tag_all))) {
                        showFragment(CommunityListFragment.newInstance(R.string.title_following_community,
                                R.string.label_following_community, "http://api.gamehub.example/user/nativeFollowCommunityList/"));
                        showMessageWithCode("0204", R.string.label_following_community);
                    } else if (view.equals(topNewLayout.findViewById(R.id.layout_home_tag_all))) {//热门新游
                        showFragment(HotListFragment.newInstance());
                        showMessageWithCode("0206", R.string.label_jallarel_game_item_click);
                    }
                    // Returns true for an "all" link even if it matched neither section, so such a
                    // click never reaches the base class.
                    return true;
                default:
                    break;
            }


        } catch (Exception e) {

        }
        return super.handleClick(view);
    }

    /**
     * 轮播图居中(目的为了向左滑动)
     */
    private void centerBanner() {
        try {
            // Moves to a position near 100 that is a multiple of the banner count, leaving pages
            // to the left. With 3 items, 100 % 3 is 1, giving offset 99 = 3 × 33. With 4 items the
            // offset is 100. With no items the offset is 100.
            int offset = 100 - ((bannerItems.size() != 0) ? (100 % bannerItems.size()) : 0);
            bannerPager.setCurrentItem(offset, false);
        } catch (Exception e) {
        }
    }

    /**
     * 去掉列表容器的内边距
     */
    private void initViews() {
        if (adapterView != null) {
            adapterView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HomeAdapter wraps the base class's items list with this fragment as its click listener.
        // It has to exist before getAdapter2 is asked for it.
        homeAdapter = new HomeAdapter(this, getActivity(), items, this);
        bannerItems = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        // The looping pager adapter is built around bannerUrls, which bindHeaderData refills in
        // place.
        bannerAdapter = LoopPagerAdapter.newInstance(getChildFragmentManager(), bannerUrls,
                R.layout.header_image_home,
                R.drawable.selector_indicator_small);
        // Registers this fragment for banner image clicks, which arrive in onImageClick with the
        // item index.
        bannerAdapter.setListener(this);

        // appList is shared with topAppAdapter. bindHeaderData refills it in place, and onAppClick
        // checks membership in it to decide whether to report.
        appList = new ArrayList<>(4);
        topAppAdapter = new AppListAdapter2(this, getActivity(), appList, this);

        handler = new Handler();

        communityList = new ArrayList<>(4);
        // A tap on a followed community opens its app detail page with both extra flags false and
        // sends the community click event.
        followCommunityAdapter = new CommunityAdapter2(this, getActivity(), communityList, new com.norridor.android.listener.ItemClickListener<IndexCommunityItem>() {
            @Override
            public void onItemClick2(IndexCommunityItem communityItem, View view, int position) {
                AppDetailFragment appDetailFragment = AppDetailFragment.newInstance(communityItem.getAppId(), communityItem.getAppName(), false, false);
                showFragment(appDetailFragment);
                showMessageWithCode("0203", R.string.label_jallarel_community_click);
            }
        });
        // These four registrations are undone one for one in onDestroy, so the singletons stop
        // calling back into a destroyed fragment.
        DownloadManager.getInstance(getActivity()).addAppStatusListener(this);
        DownloadManager.getInstance(getActivity()).addAppInfoListener(this);
        AppStatusNotifier.getInstance().addListener(this);
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal mirrors the registrations made in onCreate, for both DownloadManager listener
        // kinds, the notifier and the session.
        DownloadManager.getInstance(getActivity()).removeAppStatusListener(this);
        DownloadManager.getInstance(getActivity()).removeAppInfoListener(this);
        AppStatusNotifier.getInstance().removeListener(this);
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (null != bannerPager) {
                // The pager's listener and adapter are detached when the view goes away, while the
                // adapter object itself lives on until onDestroy.
                bannerPager.setOnPageChangeListener(null);
                bannerPager.setAdapter(null);
            }
            if (null != bannerIndicator) {
                bannerIndicator.setOnPageChangeListener(null);
            }
            if (null != bannerItems) {
                bannerItems.clear();
            }
            if (null != bannerUrls) {
                bannerUrls.clear();
            }
            if (null != handler) {
                // Stops the banner rotation chain. The runnable is then dropped, and onViewCreated
                // builds a new one for the next view.
                handler.removeCallbacks(bannerRunnable);
            }
            bannerRunnable = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle (dragging or settling) counts as user scrolling, which makes
        // the timer skip its advance.
        userScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page clears the flag, so rotation resumes on the next tick.
        userScrolling = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the data and clears any scrolling flag left from before the pause.
        loader.reload();
        userScrolling = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(getActivity());
        // Returning false lets the touch continue to the views below after the keyboard is hidden.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Touches on this container hide the soft keyboard through onTouch.
        view.findViewById(R.id.layout_li_clearkeyboard).setOnTouchListener(this);
        // Each tick advances the banner by one page unless the user is scrolling or the adapter is
        // empty. The tick is posted by bindHeaderData.
        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!userScrolling && bannerPager != null) {
                        int count = bannerAdapter.getCount();
                        if (count > 0) {
                            // Wraps around at the adapter's page count. For example, with count 5
                            // and current item 4, the next index is 0. The move goes through the
                            // indicator, which drives the pager.
                            int index = (bannerPager.getCurrentItem() + 1) % count;
                            if (null != bannerIndicator) {
                                bannerIndicator.setCurrentItem(index);
                            }
                        }
                    }
                    // The runnable reposts itself whether or not it advanced, so rotation
                    // continues until removeCallbacks in bindHeaderData or onDestroyView.
                    handler.postDelayed(this, 5555);
                } catch (Exception e) {
                }
            }
        };
        // Page-change events are received through the indicator, and these are what update
        // userScrolling.
        bannerIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onReselected() {
        if (null == adapterView) {
            return;
        }
        if (!(adapterView instanceof ListView)) {
            return;
        }
        final ListView listView = (ListView) adapterView;
        // When the tab is selected again, the list jumps back to the first row, but only if it is
        // a ListView with content.
        if (items.size() > 0) {
            listView.setSelection(0);
        }
    }

    private void reportTagClick(String action) {
        // Sends the tag-click event name with the given action text as its label.
        EventTracker.onEvent(this.getActivity(),
                getString(R.string.event_jallarel_tag_click), action, null);
    }

    private void reportCommunityClick(String action) {
        // Sends the given event code (possibly empty) followed by the item-click event and
        // game-item label strings.
        EventTracker.onEvent(getActivity(), action,
                getString(R.string.event_jallarel_item_click),
                getString(R.string.label_jallarel_game_item_click), null);
    }

    private void reportBannerClick() {
        // Every banner click reports the same fixed code and the banner event name with an empty
        // label.
        EventTracker.onEvent(getActivity(), "0201", getString(R.string.event_jallarel_banner_click), "", null);
    }

}
