/*
 * Shows one user's personal zone: the profile header, up to four followed communities in a grid,
 * and a message board hosted as a child fragment. The profile loads through the base loader:
 * createRequest builds the URL, parseProtocol or parseJson turns the reply into UserInfoJson,
 * onLoadResult keeps a successful payload in userInfo, and onLoadComplete calls updateViews to
 * fill the views. A MessageBoardScrollableLayout scrolls the header away first, using the header's
 * measured height as its maximum, and only then lets the board scroll itself. Pull-to-refresh
 * reloads both the profile and the board. The scroll position is saved in onPause and restored in
 * onResume, and a render that cannot run yet is retried in onStart through pendingUpdate.
 */
package com.norridor.android.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.grid.FollowCommunityAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.FollowUserTask;
import com.norridor.android.task.UnfollowUserTask;
import com.norridor.android.task.callback.ResultCallback;
import com.norridor.android.entity.UserTag;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.json.UserInfoJson;
import com.norridor.android.entity.primitive.ListItem_Follow_Community;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.LoadableFragment;
import com.norridor.android.ui.browser.BrowserImageFragment;
import com.norridor.android.ui.fragment2.HisEssayListFragment;
import com.norridor.android.ui.fragment2.IndexCommunityFragment;
import com.norridor.android.ui.fragment2.UserListFragment;
import com.norridor.android.ui.messageboard.MessageBoardFragment;
import com.norridor.android.ui.widget.MessageBoardScrollableLayout;
import com.norridor.android.ui.widget.TagView;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人空间页面: 用户信息、关注的游戏以及留言板
 */
public class UserZoneFragment extends LoadableFragment implements
        ViewTreeObserver.OnGlobalLayoutListener,
        OnRefreshListener,
        ViewDelegate,
        ItemClickListener<ListItem_Follow_Community>,
        MessageBoardFragment.CommentListener,
        MessageBoardScrollableLayout.OnStateChangeListener,
        ru.noties.scrollable.OnScrollChangedListener,
        ru.noties.scrollable.OnStateChangeListener {

    /**
     * View
     */

    /**
     * 操作按钮
     */
    private TextView followButton;
    /**
     * The "more" link under the followed-community grid; handleClick opens the owner's full
     * followed-community list from it.
     */
    private TextView gameMoreView;

    /**
     * 用头像, 进入头像列表浏览的时候用
     */
    private ImageView avatarView;

    /**
     * 一些显示信息
     */
    private ImageView bannerView;
    private TextView nickView;
    private TextView signatureView;
    private TagView tagView;
    /**
     * Filled only when the account has a non-empty avatar frame URL; otherwise it keeps whatever
     * image it already had.
     */
    private ImageView frameView;

    /**
     * The essay and following counts are also click targets, but the follower count is not: its
     * click listener sits on the rl_info_follower container.
     */
    private TextView essayCountView;
    private TextView followingCountView;
    private TextView followerCountView;

    /**
     * 包在scrollLayout中的一部分布局, 用于计算高度用
     */
    private View headerView;

    /**
     * 关注游戏的列表视图
     */
    private BaseAdapter followAdapter;

    /**
     * 用于滚动的模块
     */
    private MessageBoardScrollableLayout scrollLayout;
    /**
     * Pull-to-refresh wrapper inserted around the content in onViewCreated; onLoadComplete stops
     * its indicator after each load.
     */
    protected PullToRefreshLayout scrollHelper;


    /**
     * 数据
     */

    /**
     * 用户信息数据
     */
    private UserInfoData userInfo;

    /**
     * 默认最多显示四个关注的游戏
     */
    private final int maxFollowAppCount = 4;
    /**
     * Backing list shared with followAdapter, which receives this same instance in onCreate;
     * updateViews clears and refills it in place, so it must never be replaced by a new list.
     */
    private ArrayList<ListItem_Follow_Community> followApps;


    /**
     * 其它
     */

    private ViewTreeObserver viewTreeObserver;


    /**
     * 恢复现场使用的参数
     */
    private int scrollX = 0;
    /**
     * Written both by onScrollChanged and onPause; isReadyForPull reads it to allow a pull only at
     * the top, and onResume scrolls back to it.
     */
    private int scrollY = 0;
    /**
     * The header's measured height in pixels, which is also the largest scroll offset the outer
     * layout may reach.
     */
    private int maxScrollY = 0;


    /**
     * 视图还没能刷新时置为true, 在onStart中补上刷新
     */
    private boolean pendingUpdate = false;

    /**
     * 用户的id
     */
    private int userId;
    /**
     * hostId builds the message board URL, the essay list and the follower and following lists,
     * while userId and sessionId only go into the profile request URL; follow and unfollow take
     * their ids from the loaded profile and the session instead.
     */
    private int hostId;
    private String sessionId;

    /**
     * Packs the ids into the arguments Bundle; the keys must match the ones onCreate reads back.
     */
    public static UserZoneFragment newInstance(int userId, String session, int hostId) {
        UserZoneFragment instance = new UserZoneFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putString("sessionId", session);
        args.putInt("hostId", hostId);
        instance.setArguments(args);

        return instance;
    }


    private MessageBoardFragment messageBoardFragment;
    private MessageBoardFragment.CommentListener commentListener;

    /**
     * Creates the board child fragment, makes this fragment its comment listener so onComment can
     * forward comments, and points it at a URL built from hostId. The commit allows state loss, so
     * it does not throw if the state has already been saved. loadUrl is called right after the
     * commit rather than after the fragment attaches. Called from onCreate once hostId has been
     * read.
     */
    private void setupMessageBoard() {
        messageBoardFragment = new MessageBoardFragment();
        MessageBoardFragment fragment = messageBoardFragment;
        fragment.setCommentListener(this);

        // Formats the message URL pattern resource with a base host and the hostId.
        final String patternUrl = getContext().getString(R.string.pattern_url_message, "http://m.portal.example", hostId);
        fragment.setMessageBoardUrl(patternUrl);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layout_user_zone_message, fragment);
        ft.commitAllowingStateLoss();

        fragment.loadUrl(patternUrl);

        setHasOptionsMenu(true);
    }


    /**
     * Sets the outer layout's maximum scroll to the header height now, and also registers
     * onGlobalLayout to measure again after the next layout, because a header that has not been
     * laid out yet measures 0. When called from onViewCreated, scrollLayout is not assigned yet,
     * so nothing happens; the call from updateViews does the work. Any Throwable is logged and
     * ignored.
     */
    private void updateMaxScrollY() {
        try {
            if (scrollLayout != null && headerView != null) {
                viewTreeObserver = headerView.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(this);
                }

                maxScrollY = headerView.getMeasuredHeight();

                scrollLayout.setMaxScrollY(maxScrollY);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_zone_cooperation;
    }

    @Override
    public View getEmptyView(LayoutInflater inflater, View container) {
        // Looks up the empty view inside the already inflated layout rather than creating one.
        return container.findViewById(R.id.norridor_emptyView);
    }

    /**
     * Unwraps the data payload from the reply wrapper; a wrapper without data yields null.
     */
    protected UserInfoData convert(UserInfoJson data) {
        return data.getData();
    }

    /**
     * Ignores clazz and always parses into UserInfoJson with the Gson instance shared through
     * ApiUrls.
     */
    public UserInfoJson parseUserInfoJson(String json, Class<UserInfoJson> clazz) {
        return ApiUrls.getGson().fromJson(json, UserInfoJson.class);
    }

    @Override
    public void onScrollChanged(int absY, int deltaY, int maxY) {
        scrollY = absY;
        scrollLayout.requestFocus();
        if (messageBoardFragment != null) {
            if (absY < maxY) {
                messageBoardFragment.setScrollContainer(false);
            } else {
                messageBoardFragment.setScrollContainer(true);
            }
        }
    }

    /**
     * Opens the app detail page for the tapped followed community; null items are ignored.
     */
    public void onItemClick2(ListItem_Follow_Community data, View itemView, int pos) {
        if (data != null) {
            addFragment(AppDetailFragment.newInstance(data.getAppId()));
        }
    }

    /**
     * Optional external listener; onComment passes every board comment to it and drops comments
     * while it is null.
     */
    public void setCommentListener(MessageBoardFragment.CommentListener listener) {
        this.commentListener = listener;
    }

    @Override
    public void onComment(String title, int length) {
        if (commentListener != null) {
            commentListener.onComment(title, length);
        }
    }

    @Override
    protected void onLoadingStateChanged(boolean isLoading) {
        super.onLoadingStateChanged(isLoading);
        ViewUtils.setVisibility(scrollLayout, isLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        if (scrollHelper != null) {
            scrollHelper.setRefreshComplete();
        }

        if (userInfo != null) {
            updateViews();
        }
    }

    /**
     * Only a successful, non-null reply replaces userInfo; a failure leaves the previous profile
     * in place.
     */
    public void onLoadResult(boolean update, boolean isSuccess, boolean fromCache, int statusCode, UserInfoJson data) {
        super.onLoadResult(update, isSuccess, fromCache, statusCode, data);

        if (isSuccess && data != null) {
            userInfo = convert(data);
        }
    }

    @Override
    public void onLoadResult(boolean update, boolean isSuccess, boolean fromCache, int statusCode, ResponseData data) {
        onLoadResult(update, isSuccess, fromCache, statusCode, (UserInfoJson) data);
    }

    @Override
    protected boolean handleClick(View v) {
        // userInfo is dereferenced before the switch, so clicks before data loads go to super.
        // The local userId below is the session's user and shadows the userId field.
        if (userInfo == null) {
            return super.handleClick(v);
        }
        // followingId is the zone owner's id from the loaded profile, and the local userId below
        // is the logged-in user from the session; both go to the follow tasks.
        AccountInfo userAccount = userInfo.getAccountInfo();
        final int followingId = userAccount.getUserId();
        int userId = UserSession.getInstance().getUserId();

        switch (v.getId()) {
            case R.id.tv_game_more:
                showFragment(IndexCommunityFragment.newInstanceWithHost(R.string.text_info_hiscommunity,
                        R.string.label_his_following_community,
                        String.valueOf(followingId),
                        "http://api.mobi.portal.example/user/nativeFollowCommunityList/"));
                showMessageWithCode("0204", R.string.label_his_following_community);
                return true;

            // Opens the image browser with a one-item list holding the avatar URL, starting at
            // index 0.
            case R.id.iv_info_avatar: {
                ArrayList<String> images = new ArrayList<>();
                images.add(userAccount.getAvatarUrl());
                Intent intent = BrowserImageFragment.newIntent(getActivity(),
                        images,
                        0);
                getActivity().startActivity(intent);
                showMessageWithCode("040001",
                        R.string.label_personal_zone_avatar);
                return true;
            }

            // Chooses follow or unfollow from the current following flag. The button is disabled
            // while the task runs so a second tap cannot send another request, and every success
            // and error callback enables it again.
            case R.id.tv_info_follow: {
                String sessionId = UserSession.getInstance().getSessionId();
                if (userInfo != null) {

                    if (followButton != null) {
                        followButton.setEnabled(false);
                    }

                    if (!userInfo.getFollowing()) {
                        TaskExecutor.execute(new FollowUserTask(getActivity(), followingId, userId, sessionId,
                                new ResultCallback() {
                                    @Override
                                    public void onError(final int requestCode, final String result) {
                                        UserZoneFragment.this.showToast(ErrorMessages.errorMessage(requestCode, result));

                                        if (followButton != null) {
                                            followButton.setEnabled(true);
                                        }

                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        try {
                                            // Any Throwable from building or showing the toast is
                                            // swallowed, so the flag update and re-render below
                                            // still run.
                                            UserZoneFragment.this.showToast(getStringSafe(R.string.follow_user_success_tips));
                                        } catch (Throwable th) {
                                        }

                                        if (userInfo != null) {
                                            userInfo.setFollowing(true);
                                        }

                                        // Asks the session to reload the logged-in user's info
                                        // after the relationship has changed, then redraws the
                                        // button through updateViews.
                                        UserSession.getInstance().refreshUserInfo(getActivity());

                                        UserZoneFragment.this.updateViews();
                                        if (followButton != null) {
                                            followButton.setEnabled(true);
                                        }
                                    }
                                }));

                        // Runs as soon as the task is queued, before its result is known.
                        showMessage("040002");
                    } else {
                        TaskExecutor.execute(new UnfollowUserTask(getActivity(), followingId, userId, sessionId,
                                new ResultCallback() {
                                    @Override
                                    public void onError(final int requestCode, final String result) {
                                        UserZoneFragment.this.showToast(ErrorMessages.errorMessage(requestCode, result));

                                        if (followButton != null) {
                                            followButton.setEnabled(true);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        UserZoneFragment.this.showToast(getStringSafe(R.string.unfollow_user_success_tips));
                                        userInfo.setFollowing(false);
                                        UserSession.getInstance().refreshUserInfo(getActivity());
                                        UserZoneFragment.this.updateViews();

                                        if (followButton != null) {
                                            followButton.setEnabled(true);
                                        }

                                    }
                                }));

                        showMessage("040003");
                    }
                }
                return true;
            }

            case R.id.tv_info_essay_sum:
                addFragment(HisEssayListFragment.newInstance(hostId));
                showMessageWithCode("040004", R.string.label_personal_zone_his_essay);
                return true;

            // The follower list is opened from the whole container view registered in
            // onViewCreated, not from the follower count text.
            case R.id.rl_info_follower:
                // 用户列表的Type
                // 1: 关注列表
                // 2: 粉丝列表
                addFragment(UserListFragment.newInstanceWithHost(R.string.title_his_follower,
                        R.string.tag_user_follower,
                        hostId, "http://api.mobi.portal.example/user/nativeFollowerList/", 2));
                showMessageWithCode("040005", R.string.label_user_has_login_follower);
                return true;

            case R.id.tv_info_following_sum:
                addFragment(UserListFragment.newInstanceWithHost(R.string.title_his_following,
                        R.string.tag_user_following,
                        hostId, "http://api.mobi.portal.example/user/nativeFollowingList/", 1));
                showMessageWithCode("040006", R.string.label_user_has_login_following);
                return true;
        }

        return super.handleClick(v);
    }

    @Override
    public boolean isReadyForPull(View child, float dx, float dy) {
        return (scrollY == 0 && messageBoardFragment.onCancel());
    }

    @Override
    public void onStateChanged(int absY, int deltaY) {
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_personal_zone);
    }

    @Override
    public ResponseData parseProtocol(String json, Class clazz) {
        return parseUserInfoJson(json, clazz);
    }

    @Override
    public RequestConfig<UserInfoJson> createRequest(boolean refresh) {
        final String apiStandard = ApiUrls.userZoneUrl(userId, sessionId, hostId);
        return new RequestConfig<>(apiStandard, UserInfoJson.class);
    }

    @Override
    public void onRefreshStarted(View view) {
        try {
            loader.reload();
            reloadMessageBoard();
        } catch (Exception e) {
        }
    }

    @Override
    public Object parseJson(String json, Class clazz) {
        return parseUserInfoJson(json, clazz);
    }


    public void reloadMessageBoard() {
        if (messageBoardFragment != null) {
            messageBoardFragment.reload();
        }
    }

    @Override
    public boolean hasData() {
        return userInfo != null;
    }

    /**
     * pendingUpdate is set first and cleared only when rendering actually runs, so a call made
     * with no data or while the fragment is not added is repeated in onStart. The view fields must
     * already be bound by onViewCreated.
     */
    public void updateViews() {
        pendingUpdate = true;

        if (userInfo != null && isAdded()) {
            pendingUpdate = false;

            AccountInfo user = userInfo.getAccountInfo();

            Glide.with(this)
                    .load(user.getCoverUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(bannerView);

            Glide.with(this)
                    .load(user.getAvatarUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(avatarView);

            nickView.setText(user.getNick());

            // A non-empty remark replaces the plain nick with an HTML string that combines the
            // nick and the remark; otherwise the nick is set again as plain text.
            String remark = user.getRemark();
            if (!TextUtils.isEmpty(remark)) {
                //如果该用户还有备注,则现实华丽的样式
                nickView.setText(Html.fromHtml(getActivity().getString(R.string.text_userzone_remark, user.getNick(), remark)));
            } else {
                nickView.setText(user.getNick());
            }


            nickView.setSelected(true);
            signatureView.setText(user.getSignature());

            user.getVipInfo();

            final String frameUrl = user.getAvatarFrameUrl();
            user.getFrameCount();

            final ArrayList<UserTag> labels = user.getTags();

            tagView.setLoadMoreBackgroundResId(user.getLoadMoreBackgroundResId());
            tagView.setLoadMoreTextColor(user.getLoadMoreTextColor());
            tagView.setTags(labels);

            if (userInfo != null) {
                if (!userInfo.getFollowing()) {
                    followButton.setText(R.string.follow_text);
                    followButton.setTextColor(getColorValue(R.color.common_blue_light));
                    followButton.setBackgroundResource(R.drawable.shape_follow_rect_blue);
                } else {
                    followButton.setText(R.string.followed_text);
                    followButton.setBackgroundResource(R.drawable.shape_rect_blue_reverse);
                    followButton.setTextColor(Color.WHITE);
                }
            }

            followButton.setOnClickListener(this);

            // With an empty frame URL no request is made, so frameView keeps its previous image.
            if (!TextUtils.isEmpty(frameUrl)) {
                Glide.with(this)
                        .load(frameUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(frameView);
            }

            // Copies at most maxFollowAppCount items: 7 apps show the first 4, and 2 apps show
            // both. A null list leaves the previous contents in the grid.
            final List<ListItem_Follow_Community> apps = userInfo.getFollowAppList();

            if (apps != null) {
                followApps.clear();
                for (int i = 0; i < apps.size() && i < maxFollowAppCount; i++) {
                    followApps.add(apps.get(i));
                }
            }

            // The adapter must be notified because the list it holds was changed in place.
            followAdapter.notifyDataSetChanged();

            // Each count is inserted into an HTML format string, so the resource can style the
            // number.
            essayCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_essay,
                    userInfo.getEssayAmount())));

            followingCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_following,
                    userInfo.getFollowingCount())));

            followerCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_follower,
                    userInfo.getFollowerCount())));

            // New content such as tags or a longer signature can change the header height, so the
            // scroll limit is recomputed after every render.
            updateMaxScrollY();
        }
    }

    /**
     * Returns false while no profile has been loaded.
     */
    public boolean isFollowing() {
        return userInfo != null && userInfo.getFollowing();
    }

    @Override
    public boolean isContentScrolling() {
        return messageBoardFragment != null && !messageBoardFragment.onCancel() && (scrollLayout.getScrollY() >= scrollLayout.getMaxScrollY());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            hostId = args.getInt("hostId");
            userId = args.getInt("userId");
            sessionId = args.getString("sessionId");
        }

        super.onCreate(savedInstanceState);

        followApps = new ArrayList<ListItem_Follow_Community>(maxFollowAppCount);

        followAdapter = new FollowCommunityAdapter<>(this, getActivity(), followApps, this);

        setupMessageBoard();
    }

    @Override
    public void onGlobalLayout() {
        maxScrollY = headerView.getMeasuredHeight();
        scrollLayout.setMaxScrollY(maxScrollY);

        headerView.getViewTreeObserver().removeGlobalOnLayoutListener(UserZoneFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (scrollLayout != null) {
            // 这个是留言板的滚动容器
            scrollX = scrollLayout.getScrollX();
            scrollY = scrollLayout.getScrollY();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (scrollLayout != null) {
            scrollLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollLayout != null) {
                        scrollLayout.scrollTo(scrollX, scrollY);
                    }
                }

            }, 111);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pendingUpdate) {
            updateViews();
        }
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        super.onViewCreated(mainView, savedInstanceState);

        headerView = mainView.findViewById(R.id.ll_fragment_header);
        viewTreeObserver = headerView.getViewTreeObserver();

        updateMaxScrollY();

        scrollLayout = (MessageBoardScrollableLayout) mainView.findViewById(R.id.sl_fragment_detail);

        scrollLayout.setOnStateChangeListener(this);
        scrollLayout.setOnScrollChangedListener(this);
        scrollLayout.setInterceptListener(this);

        scrollHelper = new PullToRefreshLayout(getActivity());
        // Inserts the pull-to-refresh layout into the root view. Only scrollLayout can be pulled,
        // the scroll distance option is one third, and refreshes call onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto((ViewGroup) mainView)
                .theseChildrenArePullable(new View[]{scrollLayout})
                .listener(this)
                .options(new Options.Builder().scrollDistance(0.33333334f).build())
                .useViewDelegate(scrollLayout.getClass(), this)
                .setup(scrollHelper);

        gameMoreView = (TextView) mainView.findViewById(R.id.tv_game_more);
        gameMoreView.setOnClickListener(UserZoneFragment.this);

        avatarView = (ImageView) mainView.findViewById(R.id.iv_info_avatar);
        bannerView = (ImageView) mainView.findViewById(R.id.iv_info_banner);
        nickView = (TextView) mainView.findViewById(R.id.tv_info_nick);
        signatureView = (TextView) mainView.findViewById(R.id.tv_info_signature);
        followButton = (TextView) mainView.findViewById(R.id.tv_info_follow);

        frameView = (ImageView) mainView.findViewById(R.id.iv_info_frame);


        tagView = (TagView) mainView.findViewById(R.id.tg_info);

        // The grid uses the adapter created in onCreate, so it reflects whatever updateViews
        // copies into followApps.
        final GridView gridView = (GridView) mainView.findViewById(R.id.gv_user_zone_game);
        gridView.setAdapter(followAdapter);

        essayCountView = (TextView) mainView.findViewById(R.id.tv_info_essay_sum);
        followerCountView = (TextView) mainView.findViewById(R.id.tv_info_follower_sum);
        followingCountView = (TextView) mainView.findViewById(R.id.tv_info_following_sum);

        mainView.findViewById(R.id.tv_info_essay_sum).setOnClickListener(this);
        mainView.findViewById(R.id.tv_info_following_sum).setOnClickListener(this);
        mainView.findViewById(R.id.rl_info_follower).setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }
}
