/*
 * Home screen with three tab pages (home, discover, mine) and a toolbar with message, download and
 * search entries. In onCreate it registers as an observer or listener with MessageCache,
 * NoticeManager, DownloadManager and UserSession, and onDestroy removes all four. Their events
 * refresh the badges: the unread message count, the download task count, the red dot on the me tab
 * and the discover notice. Every badge method returns early while its view is still null, so
 * onToolbarReady and onViewCreated refresh the badges once their views exist. Scrolling the
 * discover list shows or hides a scroll-to-top button.
 */
package com.norridor.android.ui.messageboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.util.EventTracker;
import com.norridor.android.util.MessageCache;
import com.norridor.android.notice.NoticeManager;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.ActionTabFragment;
import com.norridor.android.ui.fragment2.DownloadingFragment;
import com.norridor.android.ui.fragment2.MessageCenterFragment;
import com.norridor.android.ui.home.HomeDiscoverFragment;
import com.norridor.android.ui.home.HomeFragment;
import com.norridor.android.ui.home.HomeMineFragment;
import com.norridor.android.ui.search.SearchIndexCallback;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MainTabFragment extends ActionTabFragment implements
        UserSession.AccountListener, DownloadManager.AppStatusListener, Observer {

    /**
     * These views stay null until onToolbarReady or onViewCreated, and the update methods check
     * for null before using them.
     */
    private TextView msgCountView;
    private MenuItem msgMenuItem;
    private TextView appManagerCountView;
    private ImageView discoverNotice;
    private ImageView meRedDot;
    private TextView scrollToTopView;

    public static MainTabFragment newInstance() {
        MainTabFragment f = new MainTabFragment();
        Bundle b = new Bundle();
        b.putInt("index", 0);
        f.setArguments(b);
        return f;
    }

    /**
     * 跟踪统计消息中心
     */
    private void trackMessageCenter(boolean inLogin) {
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.params_is_login), String.valueOf(inLogin));
        EventTracker.onEvent(getActivity(), "0103",
                getString(R.string.event_actionbar_entry), getString(R.string.entry_home_message_center), map);
    }

    /**
     * 更新下载个数
     */
    private void updateDownloadBadge() {
        // The activity is read once and captured. If the fragment is detached there is nothing to
        // update, so it returns.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The update is posted to the UI thread so the badge can be set even when the download
        // status event arrives on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appManagerCountView == null) {
                    return;
                }
                // When there are no tasks the badge is hidden with GONE; otherwise it shows the
                // exact count, with no cap.
                int count = DownloadManager.getInstance(activity).getTaskCount();
                if (count > 0) {
                    appManagerCountView.setVisibility(View.VISIBLE);
                    appManagerCountView.setText(String.valueOf(count));
                } else {
                    appManagerCountView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新消息数量
     */
    private void updateMessageCount() {
        // msgMenuItem is set only in onToolbarReady, so an observer update that comes earlier is
        // dropped here.
        if (msgMenuItem == null) {
            return;
        }
        int count = MessageCache.getInstance(getActivity()).getUnreadCount();
        if (msgCountView != null) {
            if (count > 0) {
                msgCountView.setVisibility(View.VISIBLE);
                // Counts are capped for display: 99 shows as "99", while 100 or 150 show as "99+".
                // INVISIBLE keeps the badge's space in the toolbar.
                msgCountView.setText(count >= 100 ? "99+" : Integer.toString(count));
            } else {
                msgCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * If there is no user info the dot keeps its current visibility.
     */
    private void updateMeRedDot() {
        if (meRedDot == null)
            return;

        UserInfoData data = UserSession.getInstance().getUserInfo();
        boolean isLogin = UserSession.getInstance().isLoggedIn();

        if (data == null) {
            return;
        }
        int unreadNum = data.getUnreadMessage();
        boolean hasNewNotice = NoticeManager.getInstance(getContext()).hasNewNotice();
        // Read as (no unread messages and no new notice) or logged out. A logged-out user never
        // sees the dot. A logged-in user sees it when there are unread messages or a new notice,
        // e.g. 0 unread with a new notice shows it.
        if (unreadNum <= 0 && !hasNewNotice || !isLogin) {
            meRedDot.setVisibility(View.GONE);
        } else {
            meRedDot.setVisibility(View.VISIBLE);
        }
    }

    private void updateDiscoverNotice() {
        if (discoverNotice == null)
            return;

        boolean isLogin = UserSession.getInstance().isLoggedIn();
        AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
        boolean hasAttentionNotice = NoticeManager.getInstance(getContext()).hasAttentionNotice();
        boolean hasOverseaCouponNotice = NoticeManager.getInstance(getContext()).hasOverseaCouponNotice();
        // isOversea stays false when there is no AccountInfo, and that keeps the notice visible.
        boolean isOversea = false;

        if (accountInfo != null) {
            isOversea = accountInfo.isOversea();
        }

        // The notice is hidden only for a logged-in overseas account with neither an attention
        // notice nor an overseas coupon notice. Logged-out and non-overseas users always see it.
        if (isLogin && isOversea && !hasAttentionNotice && !hasOverseaCouponNotice) {
            discoverNotice.setVisibility(View.INVISIBLE);
        } else {
            discoverNotice.setVisibility(View.VISIBLE);
        }
    }

    private void trackSearchClick() {
        EventTracker.onEvent(getActivity(),
                "0102",
                getString(R.string.event_actionbar_entry),
                getString(R.string.entry_home_search), null);
    }

    private void trackDownloadManagerClick() {
        EventTracker.onEvent(getActivity(),
                "0101",
                getString(R.string.event_actionbar_entry),
                getString(R.string.entry_home_download_manager), null);
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        // This is where msgMenuItem and msgCountView are set. The message badge is refreshed right
        // away because observer updates before this point were dropped.
        toolbar.inflateMenu(R.menu.menu_home);
        msgMenuItem = toolbar.getMenu().findItem(R.id.actionbar_msg);
        View v = MenuItemCompat.getActionView(msgMenuItem);
        v.findViewById(R.id.layout_menu_msg).setOnClickListener(this);
        msgCountView = (TextView) v.findViewById(R.id.tv_menu_msg_sum);
        updateMessageCount();
    }

    @Override
    public void onAppStatusChanged(SimpleAppInfo app) {
        updateDownloadBadge();
    }

    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        updateMeRedDot();
        updateDiscoverNotice();
    }

    @Override
    protected void addFragments(List<Fragment> fragments) {
        // Page order is home, discover, mine. handleClick depends on discover being at index 1.
        fragments.add(HomeFragment.newInstance());
        fragments.add(HomeDiscoverFragment.newInstance(new OnBottomScrollListener() {
            // First visible row from the previous scroll event, used to tell the scroll direction.
            private int lastFirstVisible = 0;

            @Override
            public void onReachBottom() {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Scrolling down, or sitting at the top, hides the scroll-to-top button; scrolling
                // up shows it. For example, going from row 3 to row 5 hides it and going from row
                // 5 to row 3 shows it. If the first visible row is unchanged and not 0, the button
                // stays as it is.
                if (lastFirstVisible < firstVisibleItem || firstVisibleItem == 0) {
                    reselectFragment(android.view.View.GONE);
                } else if (lastFirstVisible > firstVisibleItem) {
                    reselectFragment(android.view.View.VISIBLE);
                }
                lastFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        }));
        fragments.add(HomeMineFragment.newInstance());
    }

    @Override
    protected boolean handleClick(View v) {
        boolean isHandled = true;
        switch (v.getId()) {
            case R.id.tv_scroll_to_top:
                // Index 1 is the HomeDiscoverFragment because of the add order in addFragments.
                Fragment fragment = fragments.get(1);
                if (fragment != null && fragment instanceof HomeDiscoverFragment) {
                    ((HomeDiscoverFragment) fragment).scrollToTop();
                }
                showMessageWithCode("020019", R.string.tag_scroll_to_top);
                break;
            // The download badge and its layout open the same screen, but only the layout click
            // sends the tracking event.
            case R.id.layout_menu_appmanager:
                showFragment(DownloadingFragment.newInstance());
                trackDownloadManagerClick();
                break;
            case R.id.tv_menu_appmanager_sum:
                showFragment(DownloadingFragment.newInstance());
                break;
            case R.id.layout_menu_msg:
                // Logged-out users are sent to login and get a toast. Both paths send the tracking
                // event with their login state.
                if (UserSession.getInstance().isLoggedIn()) {
                    showFragment(MessageCenterFragment.newInstance());
                    trackMessageCenter(true);
                } else {
                    showToast(getString(R.string.please_login_first));
                    showFragment(LoginFragment.newInstance());
                    trackMessageCenter(false);
                }
                break;
            case R.id.layout_bar_search_fake:
                showFragment(SearchIndexCallback.newInstance());
                trackSearchClick();
                break;
            default:
                isHandled = super.handleClick(v);
                break;
        }
        return isHandled;
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_home_wrapper);
    }

    @Override
    protected void selectTab2(int index) {
        // Every tab switch hides the keyboard and also hides the scroll-to-top button, which only
        // the discover page's scroll listener shows again.
        super.selectTab2(index);
        KeyboardUtils.hideKeyboard(getActivity());
        reselectFragment(android.view.View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wrapper_fragment_home;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vp_home;
    }

    /**
     * Sets the visibility of the scroll-to-top button. It is safe to call before the view exists,
     * because the scroll listener can fire at any time.
     */
    public void reselectFragment(int visibility) {
        if (scrollToTopView != null) {
            scrollToTopView.setVisibility(visibility);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // All four registrations are undone in onDestroy. Without the matching removal these
        // shared instances would keep a reference to the destroyed fragment and go on calling it.
        MessageCache.getInstance(getActivity()).addObserver(this);
        NoticeManager.getInstance(getContext()).addObserver(this);
        DownloadManager.getInstance(getActivity()).addAppStatusListener(this);
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCache.getInstance(getActivity()).deleteObserver(this);
        NoticeManager.getInstance(getContext()).deleteObserver(this);
        DownloadManager.getInstance(getActivity()).removeAppStatusListener(this);
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meRedDot = (ImageView) view.findViewById(R.id.iv_home_me_reddot);

        discoverNotice = (ImageView) view.findViewById(R.id.iv_home_discover_notice);

        //download
        appManagerCountView = (TextView) toolbar.findViewById(R.id.tv_menu_appmanager_sum);

        scrollToTopView = (TextView) view.findViewById(R.id.tv_scroll_to_top);
        scrollToTopView.setOnClickListener(this);
        toolbar.findViewById(R.id.layout_menu_appmanager).setOnClickListener(this);
        toolbar.findViewById(R.id.layout_bar_search_fake).setOnClickListener(this);

        // The badges are refreshed once here, because events that arrived before the views existed
        // were ignored.
        updateMeRedDot();
        updateDiscoverNotice();
        updateDownloadBadge();
    }

    @Override
    public void update(Observable observable, Object o) {
        // The update is chosen by source. MessageCache refreshes the message count and
        // NoticeManager refreshes the discover notice. The me dot is refreshed only from
        // onUserInfoChanged and onViewCreated.
        if (observable instanceof MessageCache) {
            updateMessageCount();
        }
        if (observable instanceof NoticeManager) {
            updateDiscoverNotice();
        }
    }
}
