/*
 * Shows the signed-in user's own profile page and opens the matching screen for each entry on it.
 * The profile shown includes the avatar, cover, nickname, signature, tags, avatar frame, essay,
 * following, follower and bean counts, unread messages and the first followed community's icon.
 * The base class's loader fetches the profile through createRequest, parseProtocol or parseJson
 * and convert, into the inherited data field, and onLoadComplete draws it. The session also pushes
 * changes through onUserInfoChanged. onCreate seeds data from the session, onViewCreated binds the
 * views and registers the account listener, and NoticeManager callbacks drive the follower red
 * dot.
 */
package com.norridor.android.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.account.UserSession.AccountListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.UserTag;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.json.UserInfoJson;
import com.norridor.android.entity.primitive.ListItem_Follow_Community;
import com.norridor.android.notice.NoticeManager;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.InviteFriendsFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment.SettingsFragment;
import com.norridor.android.ui.account.AccountCenterFragment;
import com.norridor.android.ui.info.modify.AboutFragment;
import com.norridor.android.ui.base.RefreshDataFragment;
import com.norridor.android.ui.base.ReselectListener;
import com.norridor.android.ui.browser.MessageBoardDetailFragment;
import com.norridor.android.ui.fragment2.EssayListFragment;
import com.norridor.android.ui.fragment2.IndexCommunityFragment;
import com.norridor.android.ui.fragment2.MyCommentFragment;
import com.norridor.android.ui.fragment2.PersonalMessageListFragment;
import com.norridor.android.ui.fragment2.UserListFragment;
import com.norridor.android.ui.widget.TagView;
import com.norridor.android.util.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.melvono.common.util.ViewUtils;
import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.jallarel.quavavel.android.params.QuavavelParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页—个人中心页面(已登入)
 */
public class InfoFragment extends RefreshDataFragment implements FragmentManager.OnBackStackChangedListener,
        AccountListener, ReselectListener, Observer {
    private ImageView avatarView;
    private TextView nickView, signatureView;
    private TextView followView;
    private TextView modifyView;
    private TextView myCommentCountView;
    private TextView followingCountView;
    private TextView followerCountView;
    private TextView essayCountView;
    private TextView beanCountView;
    private TextView myGameView;  //我的游戏
    private ImageView myGameIconView;
    private ImageView bannerView;
    private ImageView avatarFrameView;
    private TagView tagView;
    /**
     * Replaced from the latest data on each refreshUserInfo; its first entry supplies the icon
     * beside the followed-community row, and the whole list is handed to AccountCenterFragment.
     */
    private ArrayList<ListItem_Follow_Community> followAppList;//我关注的社区
    private View personalMsgLayout;
    private TextView unreadCountView;
    private TextView messageBoardCountView;//消息盒子未读消息数
    private ImageView redDotView;//关注和粉丝的小红点
    /**
     * Scroll offsets captured in onPause and applied again in onResume, so returning from a child
     * screen keeps the reader's position.
     */
    private int savedScrollX;
    private int savedScrollY;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    /**
     * Renders follower and following counts by formatting them into string resources and parsing
     * the result as HTML; it does nothing while data is null, and skips any view still null before
     * onViewCreated has bound it.
     */
    private void updateFollowCounts() {
        if (data != null) {
            if (followerCountView != null) {
                followerCountView.setText(Html
                        .fromHtml(getFormattedString(R.string.text_user_zone_follower,
                                ((UserInfoData) data).getFollowerCount())));
            }

            if (followingCountView != null) {
                followingCountView.setText(Html
                        .fromHtml(getFormattedString(R.string.text_user_zone_following,
                                ((UserInfoData) data).getFollowingCount())));
            }
        }
    }

    /**
     * A count of 0 hides the badge, and any other value is shown as its digits, e.g. 3 shows "3".
     */
    private void updateUnreadCount() {
        if (data != null && unreadCountView != null) {
            int unreadMessage = ((UserInfoData) data).getUnreadMessage();
            unreadCountView
                    .setVisibility(unreadMessage == 0 ? View.GONE : View.VISIBLE);
            unreadCountView.setText(String.valueOf(unreadMessage));
        }
    }

    /**
     * A null or empty list hides the icon; otherwise only the first community's icon is loaded.
     * myGameIconView is dereferenced without a check, so this must run after onViewCreated.
     */
    private void updateFollowIcon() {
        if (followAppList == null || followAppList.size() == 0) {
            myGameIconView.setVisibility(View.GONE);
        } else {
            myGameIconView.setVisibility(View.VISIBLE);
            String imgUrl = followAppList.get(0).getIcon();
            // DiskCacheStrategy.SOURCE keeps the original downloaded image in Glide's disk cache.
            Glide.with(this).load(imgUrl)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(myGameIconView);
        }
    }

    /**
     * Draws everything from data, but only when data is present and the session is logged in. Any
     * exception is caught and dropped, so a failure partway leaves the views already set updated
     * and the rest unchanged.
     */
    private void refreshUserInfo() {
        try {
            if (data != null && UserSession.getInstance().isLoggedIn()) {
                String signature;
                AccountInfo info = ((UserInfoData) data).getAccountInfo();
                // Without account info, the avatar, nickname, cover, signature, tags and frame are
                // left as they were; the counts below are still written.
                if (info != null) {
                    Glide.with(this).load(info.getAvatarUrl())
                            .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(avatarView);
                    nickView.setText(info.getNick());
                    Glide.with(this).load(info.getCoverUrl()).centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(bannerView);
                    signature = info.getSignature();
                    // A null or empty signature hides the view rather than leaving a blank line
                    // under the nickname.
                    if (TextUtils.isEmpty(signature)) {
                        signatureView.setVisibility(View.GONE);
                    } else {
                        signatureView.setVisibility(View.VISIBLE);
                        signatureView.setText(signature);
                    }
                    info.getLevel();
                    info.getExperience();
                    String frameUrl = info.getAvatarFrameUrl();
                    //头像标签
                    ArrayList<UserTag> tags = info.getTags();
                    // The tag styling comes from the account info and is set before the tags
                    // themselves are handed to the view.
                    tagView.setLoadMoreBackgroundResId(info.getTagBackgroundResId());
                    tagView.setLoadMoreTextColor(info.getTagTextColor());
                    tagView.setTags(tags);

                    //头像框
                    if (!TextUtils.isEmpty(frameUrl)) {
                        Glide.with(this).load(frameUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarFrameView);
                    }
                }
                if (essayCountView != null) {
                    essayCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_essay, ((UserInfoData) data).getEssayAmount())));
                }

                if (followingCountView != null) {
                    followingCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_following, ((UserInfoData) data).getFollowingCount())));
                }

                if (followerCountView != null) {
                    followerCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_follower, ((UserInfoData) data).getFollowerCount())));
                }

                if (beanCountView != null) {
                    beanCountView.setText(Html.fromHtml(getFormattedString(R.string.text_user_zone_jallarel_bean, info.getBeanCount())));
                }

                updateFollowCounts();
                //显示未读消息数
                int unreadMessage = ((UserInfoData) data).getUnreadMessage();
                // Only a positive count shows the badge; 0 or below hides it through ViewUtils.
                if (unreadMessage > 0) {
                    ViewUtils.setVisibility(unreadCountView, View.VISIBLE);
                    unreadCountView.setText(String.valueOf(unreadMessage));
                } else {
                    ViewUtils.setVisibility(unreadCountView, View.GONE);
                }
                // The list is taken from data first, so updateFollowIcon reads the current
                // profile's communities.
                followAppList = ((UserInfoData) data).getFollowAppList();
                updateFollowIcon();

            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_main;
    }

    /**
     * Unwraps the profile payload carried inside the JSON envelope.
     */
    protected UserInfoData parseUserInfo(UserInfoJson json) {
        return json.getData();
    }


    /**
     * Maps the raw response with the shared Gson instance from ApiUrls; parseProtocol and
     * parseJson both end here.
     */
    public UserInfoJson parseUserInfoJson(String json, Class<UserInfoJson> clasz) {
        return ApiUrls.getGson().fromJson(json, UserInfoJson.class);
    }

    @Override
    protected Object convert(ResponseData response) {
        return parseUserInfo((UserInfoJson) response);
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // The page's own load only stores data; it is drawn here, since the session's notice may
        // have come before it.
        refreshUserInfo();
    }

    /**
     * Redraws from this fragment's own data field and refreshes the badge and follow counts;
     * nothing happens while logged out.
     */
    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        if (UserSession.getInstance().isLoggedIn()) {
            refreshUserInfo();
            updateUnreadCount();
            updateFollowCounts();
        }
    }

    /**
     * On each visibility change while logged in, the profile this page loaded is pushed into the
     * session so other session users see the same copy.
     */
    @Override
    public void onVisibilityChanged(boolean visible, boolean fromUser) {
        super.onVisibilityChanged(visible, fromUser);

        if (data != null && UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().updateUserInfo((UserInfoData) data);
        }
    }

    /**
     * Every tap first clears the mine notice. When logged out, any tap opens login. Otherwise the
     * view id picks the screen to open and the event code and label to report. Ids without a case,
     * such as the banner, nickname, signature and tag view, and any tap whose handling throws,
     * fall through to the base class.
     */
    @Override
    protected boolean handleClick(View v) {
        onViewClicked(v);
        try {
            if (!UserSession.getInstance().isLoggedIn()) {
                showFragment(LoginFragment.newInstance());
                return true;
            }
            // Only the message-board URL below uses the user id.
            int id = UserSession.getInstance().getUserId();
            switch (v.getId()) {
                case R.id.iv_info_avatar:
                    showFragment(AboutFragment.newInstance());
                    showMessageWithCode("0401", R.string.label_mine_has_login_avatar);
                    return true;
                case R.id.tv_info_motify:
                    showFragment(AboutFragment.newInstance());
                    showMessageWithCode("040008", R.string.label_mine_has_login_info_motify);
                    return true;
                case R.id.tv_info_essay_sum:
                    showFragment(EssayListFragment.newInstance(R.string.title_myessay, R.string.tag_my_essay, "https://api.gamecenter.example/essay/nativeEssayByUserId/"));
                    showMessageWithCode("0402", R.string.label_mine_has_login_myessay);
                    return true;
                // Besides opening the follower list, this clears the follower notice that the red
                // dot reflects.
                case R.id.rl_info_follower:
                    showFragment(UserListFragment.newInstance(R.string.title_follower, R.string.tag_follower, "https://api.gamecenter.example/user/nativeFollowerList/", 2));
                    showMessageWithCode("0403", R.string.label_mine_has_login_follower);
                    NoticeManager.getInstance(getContext()).clearFollowerNotice();
                    return true;
                case R.id.tv_info_following_sum:
                    showFragment(UserListFragment.newInstance(R.string.title_following, R.string.tag_following, "https://api.gamecenter.example/user/nativeFollowingList/", 1));
                    showMessageWithCode("0404", R.string.label_mine_has_login_following);
                    return true;
                case R.id.layout_me_accountcenter:
                    showFragment(AccountCenterFragment.newInstance(followAppList));
                    showMessageWithCode("0405", R.string.label_mine_has_login_accountcenter);
                    return true;
                case R.id.layout_me_ouwanbean_recharge:
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserSession.getInstance().startRecharge(getActivity());
                        showMessageWithCode("0414", R.string.label_mine_has_login_jallarel_bean_recharge);
                    } else {
                        MainActivity.startLogin(getActivity());
                    }

                    return true;
                case R.id.layout_info_mycommment:
                    showFragment(MyCommentFragment.newInstance());
                    showMessageWithCode("0406", R.string.label_mine_has_login_mycomment);
                    return true;
                case R.id.layout_me_personalmsg:
                    showFragment(PersonalMessageListFragment.newInstance());
                    showMessageWithCode("0407", R.string.label_mine_has_login_personalmsg);
                    return true;
                // The message-board URL is formatted from a resource pattern with the host and
                // user id. Its notice is cleared and the unread count hidden at once, without
                // waiting for a reload.
                case R.id.layout_me_message_board:
                    showFragment(MessageBoardDetailFragment.newInstance(
                            getContext().getString(R.string.pattern_url_message, "http://m.gamecenter.example", id), 0));
                    NoticeManager.getInstance(getContext()).clearMessageBoardNotice();

                    if (messageBoardCountView != null) {
                        messageBoardCountView.setVisibility(View.GONE);
                    }
                    showMessageWithCode("0413", R.string.label_mine_has_login_message);
                    return true;
                case R.id.layout_info_mygame:
                    showFragment(IndexCommunityFragment.newInstance(R.string.title_following_community, R.string.label_following_community, "https://api.gamecenter.example/user/nativeFollowCommunityList/"));
                    showMessageWithCode("0204", R.string.label_following_community);
                    return true;
                case R.id.layout_me_share:
                    showFragment(InviteFriendsFragment.newInstance());
                    showMessageWithCode("0409", R.string.label_mine_has_login_invite_friends);
                    return true;
                // Opens the customer-service page in QuavavelBrowser by posting to the report URL.
                // The parameters are built against the ad-list URL, plus a "dest" pair; a
                // logged-out session gets a toast and the login screen instead.
                case R.id.layout_me_customservice:
                    if (UserSession.getInstance().isLoggedIn()) {
                        String reportUrl = ServerUrls.getReportUrl(getActivity());
                        List<NameValuePair> params = QuavavelParams.buildParams(
                                getActivity(), ServerUrls.getAdListUrl(getActivity()));
                        String title = getActivity().getString(R.string.label_account_center_custom_service);
                        params.add(new BasicNameValuePair("dest", "kfhelp"));
                        QuavavelBrowser.postUrl(getActivity(), title, reportUrl, params, 5, null, null, 0);
                        showMessageWithCode("0410", R.string.label_account_center_custom_service);
                    } else {
                        showToast(getString(R.string.please_login_first));
                        showFragment(LoginFragment.newInstance());
                    }
                    return true;
                case R.id.layout_me_setting:
                    showFragment(SettingsFragment.newInstance());
                    showMessageWithCode("0411", R.string.label_mine_has_login_settings);
                    return true;
            }
        } catch (Exception e) {
        }
        // Reached for ids with no case above and after a swallowed exception.
        return super.handleClick(v);
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_home_mine_has_login);
    }

    @Override
    public ResponseData parseProtocol(String jsonStr, Class proClass) {
        return parseUserInfoJson(jsonStr, proClass);
    }

    /**
     * Builds the profile request from the session's user id and session id, with the URL produced
     * by RequestSigner. It is marked not cacheable, so each load goes to the network rather than a
     * stored copy.
     */
    @Override
    public RequestConfig createRequest(final boolean refresh) {
        Map<String, String> map = new HashMap<>(2);
        map.put("userId", Integer.toString(UserSession.getInstance().getUserId()));
        map.put("sessionId", UserSession.getInstance().getSessionId());
        String url = RequestSigner.buildUrl("https://api.gamecenter.example/user/nativeMyInfo/", map);
        RequestConfig requestConfig = new RequestConfig<>(url, UserInfoJson.class);
        requestConfig.setCancelled(true);
        requestConfig.setCacheable(false);
        return requestConfig;
    }

    /**
     * Runs before the login check in handleClick, so even a logged-out tap clears the mine notice.
     */
    private void onViewClicked(View view) {
        NoticeManager.getInstance(getContext()).clearMineNotice();
    }

    @Override
    public Object parseJson(String jsonStr, Class proClass) {
        return parseUserInfoJson(jsonStr, proClass);
    }

    /**
     * Tapping this page's tab again scrolls the content back to the top.
     */
    @Override
    public void onReselected() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * When the back stack empties, the user has come back to this page; reloading while logged in
     * picks up counts changed in the screens just closed.
     */
    @Override
    public void onBackStackChanged() {
        if (getBackStackCount() == 0) {
            if (UserSession.getInstance().isLoggedIn()) {
                loader.reload();
            }
        }
    }

    /**
     * data is filled from the session's cached profile before super.onCreate, so the base class
     * already has it when it starts. The back-stack listener and the notice observer are
     * registered here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        data = UserSession.getInstance().getUserInfo();
        super.onCreate(savedInstanceState);
        addBackStackListener(this);
        NoticeManager.getInstance(getContext()).addObserver(this);
    }

    /**
     * Removes the account listener added in onViewCreated and the notice observer added in
     * onCreate, so neither calls into views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserSession.getInstance().removeAccountListener(this);
        NoticeManager.getInstance(getContext()).deleteObserver(this);
    }

    /**
     * Remembers the scroll offset before another screen covers this one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scrollView != null) {
            savedScrollX = scrollView.getScrollX();
            savedScrollY = scrollView.getScrollY();
        }
    }

    /**
     * Restores the saved offset and clears the mine notice, since the page is now in view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scrollView != null) {
            scrollView.scrollTo(savedScrollX, savedScrollY);
        }
        NoticeManager.getInstance(getContext()).clearMineNotice();
    }

    /**
     * scrollView is assigned before super.onViewCreated so the base class finds it set. The
     * account listener is added only once all views are bound, and the closing refreshUserInfo
     * draws the session-seeded data without waiting for the network.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = (ScrollView) view.findViewById(R.id.sv_info_content);
        super.onViewCreated(view, savedInstanceState);
        avatarView = (ImageView) view.findViewById(R.id.iv_info_avatar);
        avatarView.setOnClickListener(this);
        bannerView = (ImageView) view.findViewById(R.id.iv_info_banner);
        bannerView.setOnClickListener(this);
        nickView = (TextView) view.findViewById(R.id.tv_info_nick);
        nickView.setOnClickListener(this);
        signatureView = (TextView) view.findViewById(R.id.tv_info_signature);
        signatureView.setOnClickListener(this);
        myCommentCountView = (TextView) view.findViewById(R.id.tv_info_mycomment_sum);
        essayCountView = (TextView) view.findViewById(R.id.tv_info_essay_sum);
        followerCountView = (TextView) view.findViewById(R.id.tv_info_follower_sum);
        followingCountView = (TextView) view.findViewById(R.id.tv_info_following_sum);
        beanCountView = (TextView) view.findViewById(R.id.tv_jallarel_bean_count);
        myGameView = (TextView) view.findViewById(R.id.tv_info_my_game);
        view.findViewById(R.id.layout_info_mycommment).setOnClickListener(this);
        view.findViewById(R.id.tv_info_essay_sum).setOnClickListener(this);
        view.findViewById(R.id.tv_info_following_sum).setOnClickListener(this);
        view.findViewById(R.id.rl_info_follower).setOnClickListener(this);
        view.findViewById(R.id.layout_info_mygame).setOnClickListener(this);
        personalMsgLayout = view.findViewById(R.id.layout_me_personalmsg);
        personalMsgLayout.setOnClickListener(this);
        view.findViewById(R.id.layout_me_message_board).setOnClickListener(this);
        view.findViewById(R.id.layout_me_accountcenter).setOnClickListener(this);
        view.findViewById(R.id.layout_me_ouwanbean_recharge).setOnClickListener(this);
        view.findViewById(R.id.layout_me_customservice).setOnClickListener(this);
        view.findViewById(R.id.layout_me_share).setOnClickListener(this); //邀请好友和设置
        view.findViewById(R.id.layout_me_setting).setOnClickListener(this);
        followView = (TextView) view.findViewById(R.id.tv_info_follow);
        modifyView = (TextView) view.findViewById(R.id.tv_info_motify);
        avatarFrameView = (ImageView) view.findViewById(R.id.iv_info_frame);
        tagView = (TagView) view.findViewById(R.id.tg_info);
        tagView.setOnClickListener(this);

        // On this page the edit entry always replaces the follow button.
        followView.setVisibility(View.GONE);
        modifyView.setVisibility(View.VISIBLE);
        modifyView.setOnClickListener(this);

        myGameIconView = (ImageView) view.findViewById(R.id.iv_me_mygame_icon);
        redDotView = (ImageView) view.findViewById(R.id.iv_fans_reddot);
        // The red dot starts from the notice state at view creation; later changes arrive through
        // update.
        redDotView.setVisibility(NoticeManager.getInstance(getContext()).hasFollowerNotice() ? View.VISIBLE : View.GONE);//小红点显示

        unreadCountView = (TextView) view
                .findViewById(R.id.tv_accountinfo_personalmsg_count);
        messageBoardCountView = (TextView) view.findViewById(R.id.tv_me_message_board_count);
        UserSession.getInstance().addAccountListener(this);
        refreshUserInfo();
    }

    /**
     * NoticeManager calls this on each notice change. The parameter named data shadows the field
     * and is not read. The red-dot check guards against a call before the view is bound.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (redDotView != null) {
            redDotView.setVisibility(NoticeManager.getInstance(getContext()).hasFollowerNotice() ? View.VISIBLE : View.GONE);//小红点显示
        }
    }
}
