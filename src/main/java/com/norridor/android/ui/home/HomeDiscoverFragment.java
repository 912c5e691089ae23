/*
 * Shows the discover tab: a paged essay list with a header of shortcuts (sign-in missions, gift
 * center, friend moments) and their notice badges. createRequest builds a signed URL from the
 * fixed label, the page and an optional session. parseProtocol and parseJson decode the response
 * with the shared Gson, and parseList extracts the ListItem_Essay rows held in the shared items
 * list that the adapter renders. Clicking a row opens the essay detail or starts a like/unlike
 * task, whose result returns through onEssayLiked and updates matching items in place. Badges
 * follow account changes through the UserSession listener and notice changes through the
 * NoticeManager observer; both are registered in onCreate and removed in onDestroy.
 */
package com.norridor.android.ui.home;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.AppEssayListData;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.EssayListJson;
import com.norridor.android.notice.NoticeManager;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.fragment2.MomentsFragment;
import com.norridor.android.ui.messageboard.GiftCenterFragment;
import com.norridor.android.ui.a.mission.MissionTabProvider;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.melvono.common.util.KeyboardUtils;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 主界面中的发现界面
 */
public class HomeDiscoverFragment extends ScrollListFragment
    implements UserSession.AccountListener, ItemClickListener<ListItem_Essay>,
    EssayLikeCallback, Observer {

  /**
   * The label id sent with every list request; nothing in this class changes it after
   * initialisation.
   */
  private int labelId = 2;

  private EssayListAdapter adapter;

  private ImageView signNotice;
  private ImageView giftCenterNotice;
  private ImageView momentNotice;
  private View selfTimerLayout;

  /**
   * Type 0 (like) and type 1 (unlike) each report their own code and label; any other value
   * reports nothing.
   */
  private void reportLikeStat(int type) {
    switch (type) {
      case 0:
        showMessageWithCode("0305", R.string.label_common_item_like);
        break;
      case 1:
        showMessageWithCode("0306", R.string.label_common_item_dislike);
        break;
    }
  }

  public static HomeDiscoverFragment newInstance(
      OnBottomScrollListener scrollListener) {
    HomeDiscoverFragment result = new HomeDiscoverFragment();
    result.setScrollListener(scrollListener);
    return result;
  }

  /**
   * Returns early until onViewCreated has found the badge views. The sign badge is visible when
   * logged out or when the account has not signed. It turns INVISIBLE, keeping its space, only for
   * a logged-in account whose info reports hasSigned.
   */
  private void updateNoticeVisibility() {
    if (signNotice == null) {
      return;
    }
    if (UserSession.getInstance().isLoggedIn()) {
      AccountInfo info = UserSession.getInstance().getAccountInfo();
      boolean show = info != null && info.hasSigned();
      signNotice.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    } else {
      signNotice.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.listfragment_home_discover;
  }

  /**
   * The type argument is ignored; the JSON is always decoded as EssayListJson.
   */
  public EssayListJson parseEssayJson(
      String data,
      Class<EssayListJson> type) {
    return ApiUrls.getGson().fromJson(data, EssayListJson.class);
  }

  /**
   * A null response or null data gives null, not an empty list. The data is cast to
   * AppEssayListData, so any other data type would throw ClassCastException.
   */
  public List<ListItem_Essay> extractList(EssayListJson response) {
    return response != null && response
        .getData() != null ?
        ((AppEssayListData) response
            .getData()).getList() : null;
  }

  @Override
  public List parseList(ResponseData response) {
    // The cast assumes the response was produced by parseProtocol or parseJson above, which both
    // yield EssayListJson.
    return extractList((EssayListJson) response);
  }

  /**
   * Builds the query parameters. "p" is the page; userId and sessionId are added only when the
   * session is non-empty; labelId is always added. For example, page 2 with no session gives only
   * p=2 and labelId=2. RequestSigner then turns the parameters into the final URL.
   */
  public RequestConfig<EssayListJson> buildEssayListRequest(int labelId, int page,
      int userId, String session) {

    Map<String, String> params = new HashMap<>();
    params.put("p", String.valueOf(page));

    if (!TextUtils.isEmpty(session)) {//发送登录信息
      params.put("userId", String.valueOf(userId));
      params.put("sessionId", session);
    }

    //添加标签Id
    params.put("labelId", String.valueOf(labelId));

    String url = RequestSigner.buildUrl("http://api.mobile.example/essay/nativeEssayLabel/",
        params);
    return new RequestConfig<>(url, EssayListJson.class);
  }

  @Override
  public void onCountUpdated(int count, int objectId) {
    // The count is passed to ErrorMessages as a code and the resulting text is shown as a toast;
    // objectId is not used.
    showToast(ErrorMessages.errorMessage(count, null));
  }

  @Override
  public void onEssayLiked(int essayId, int operation, DataEssayLike dataLike) {
    //找到该点赞的 替换 数据 然后刷新 Adapter
    if (items == null || adapter == null) {
      // A result that arrives after onDestroy has nulled items and adapter is dropped.
      return;
    }
    // Every item with this essay id is updated, not only the first match.
    for (ListItem_Essay item : (List<ListItem_Essay>) items) {
      if (item.getEssayId() == essayId) {
        //表示成功了 修改数据
        item.setIsLike(operation == 0);
        // The toast appears only for a like that returned data; it includes the added points when
        // they are above zero.
        if (dataLike != null && operation == 0) {
          //表示点赞成功 显示信息
          String message = dataLike.getAddPoint() > 0 ?
              getFormattedString(R.string.text_community_like_success_addpoint,
                  dataLike.getAddPoint())
              : getString(R.string.text_community_like_success);

          showToast(message);
        }
        // A like adds one to the support count. An unlike subtracts one only when the count is
        // above zero, so it never goes negative: 0 stays 0 and 3 becomes 2.
        int newSupport = item.getSupport();
        if (operation == 0) {
          newSupport += 1;
          item.setSupport(newSupport);
        } else if (newSupport > 0) {
          //值大于0 减一
          item.setSupport(item.getSupport() - 1);
        }
      }
    }
    // Refreshes all rows once after the loop, even when no item matched.
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onUserInfoChanged(UserInfoData user) {
    updateNoticeVisibility();
  }

  /**
   * Dispatches on the id of the clicked child view: the like area, the reply area, or anything
   * else opens the essay detail. Any exception during handling is swallowed.
   */
  public void onItemClick2(ListItem_Essay model, View v, int position) {
    //查看论坛详情
    try {

      switch (v.getId()) {
        case R.id.layout_listitem_essay_like:
          // A logged-out user is sent to the main fragment instead of liking.
          if (!UserSession.getInstance().isLoggedIn()) {
            //表示没有登录 提示登录 跳转登录页面
            MainActivity.showMainFragment(getActivity());
          } else {
            //已登录，点赞
            Object tag = v.getTag(Constants.KEY_IS_LIKE);
            // A true tag means the essay is currently liked, which gives operation 1 (unlike);
            // false gives 0 (like). A missing or non-Boolean tag does nothing.
            if (tag != null && tag instanceof Boolean) {
              //获取点赞操作 0 点赞 1 取消点赞
              int operation = ((Boolean) tag) ? 1 : 0;
              //执行网络请求
              int userId = UserSession.getInstance().getUserId();
              String session = UserSession.getInstance().getSessionId();

              // The task reports back to this fragment through onEssayLiked, which updates the
              // row.
              TaskExecutor.execute(new AddEssayLikeTask(getActivity(), model.getEssayId(), operation,
                  userId, session, this));
              // The stat is reported when the request starts, whatever the outcome.
              reportLikeStat(operation);
            }
          }
          break;
        case R.id.layout_listitem_essay_reply:
          //回复
          showFragment(EssayDetailFragment.newInstance(model.getEssayId(), model.getDetailUrl(),
              true, this));
          showMessageWithCode("0307", R.string.label_common_item_reply);
          break;
        default:
          //查看评论详情
          showFragment(EssayDetailFragment.newInstance(model.getEssayId(), model.getDetailUrl(),
              this));
          showMessageWithCode("0304", R.string.label_common_essay_detail);
          break;
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onVisibilityChanged(boolean visible, boolean lastVisible) {
    super.onVisibilityChanged(visible, lastVisible);
    // The self-timer header row is shown only when lastVisible is true and the list has at least
    // one item; otherwise it is GONE.
    if (lastVisible && items != null && items.size() > 0) {
      selfTimerLayout.setVisibility(View.VISIBLE);
    } else {
      selfTimerLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected boolean handleClick(View v) {
    switch (v.getId()) {
      // The three header shortcuts return true after handling; any other view falls through to the
      // base class.
      case R.id.layout_discover_sign:
        //签到
        showFragment(new MissionTabProvider().getDefaultFragment());
        showMessageWithCode("0301", R.string.label_discover_essay_free_beans);
        break;

      case R.id.layout_discover_giftcenter:
        //礼包中心
        showFragment(GiftCenterFragment.newInstance());
        showMessageWithCode("0303", R.string.label_discover_gift_center);
        // The gift-center notice is cleared once the gift center has been opened.
        NoticeManager.getInstance(getContext()).clearGiftCenterNotice();
        break;

      case R.id.layout_discover_friend_moments:
        //好友动态
        if (!UserSession.getInstance().isLoggedIn()) {
          //表示没有登录 提示登录 跳转登录页面
          KeyboardUtils.hideKeyboard(getActivity());
          showToast(getString(R.string.please_login_first));
          MainActivity.showMainFragment(getActivity());
        } else {
          //已经登录了  跳转好友动态
          showFragment(MomentsFragment.newInstance());
          showMessageWithCode("0308", R.string.label_discover_friend_moments);
          NoticeManager.getInstance(getContext()).clearMomentNotice();
        }
        break;

      default:
        return super.handleClick(v);
    }
    return true;
  }

  @Override
  protected String getPageName() {
    return getString(R.string.tag_home_discover);
  }

  @Override
  public ResponseData parseProtocol(String result, Class clazz) {
    return parseEssayJson(result, clazz);
  }

  @Override
  public RequestConfig<EssayListJson> createRequest(boolean refresh) {

    //请求默认的数据
    int page = refresh ? 1 : getNextPage();
    int userId = UserSession.getInstance().getUserId();
    String session = UserSession.getInstance().getSessionId();
    return buildEssayListRequest(labelId, page, userId, session);
  }

  @Override
  public Object parseJson(String result, Class clazz) {
    return parseEssayJson(result, clazz);
  }

  @Override
  protected boolean shouldAutoLoad() {
    return true;
  }

  @Override
  protected ListAdapter2<ListItem_Essay> getAdapter2() {
    return adapter;
  }

  /**
   * Returns true whenever the adapter view is a ListView, and false otherwise.
   */
  public boolean scrollToTop() {
    if (adapterView != null && adapterView instanceof ListView) {
      ListView listView = ((ListView) adapterView);
      if (listView != null) {
        // A synthetic ACTION_CANCEL is dispatched first so that any touch the list is tracking
        // ends before the smooth scroll to position 0.
        MotionEvent ev = MotionEvent
            .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        listView.dispatchTouchEvent(ev);
        listView.smoothScrollToPosition(0);
      }
      return true;
    }
    return false;
  }

  @Override
  protected void onErrorViewInflated() {
    super.onErrorViewInflated();
    // On the error view, the header stays visible so the shortcuts remain usable, but the
    // self-timer row is hidden.
    if (headerView != null) {
      headerView.setVisibility(View.VISIBLE);
      selfTimerLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // These registrations are paired with the removals in onDestroy.
    UserSession.getInstance().addAccountListener(this);
    NoticeManager.getInstance(getContext()).addObserver(this);

    // Created once per fragment instance, before any view exists, from the items field as it
    // stands at this point.
    adapter = new EssayListAdapter(this, getActivity(), items, true, this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing and nulling items makes any late like callback return early.
    if (items != null) {
      items.clear();
      items = null;
    }
    adapter = null;

    UserSession.getInstance().removeAccountListener(this);
    NoticeManager.getInstance(getContext()).deleteObserver(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    //加载头部布局
    if (adapterView instanceof ListView) {
      headerView = getLayoutInflater(savedInstanceState)
          .inflate(R.layout.fragment_home_discover_header, null);
      selfTimerLayout = headerView.findViewById(R.id.ll_discover_self_timer);
      ListView listView = ((ListView) adapterView);
      if (listView != null) {
        listView.addHeaderView(headerView);
      }
    }

    headerView.findViewById(R.id.layout_discover_sign).setOnClickListener(this);
    headerView.findViewById(R.id.layout_discover_giftcenter).setOnClickListener(this);
    headerView.findViewById(R.id.layout_discover_friend_moments).setOnClickListener(this);

    signNotice = (ImageView) headerView.findViewById(R.id.iv_discover_sign_notice);
    giftCenterNotice = (ImageView) headerView.findViewById(R.id.iv_discover_giftcenter_notice);
    momentNotice = (ImageView) headerView.findViewById(R.id.iv_discover_moment_notice);

    // Initial badge state is read from NoticeManager; update() applies the same rule on each
    // notification.
    giftCenterNotice.setVisibility(NoticeManager.getInstance(getContext()).hasGiftCenterNotice() ? View.VISIBLE : View.GONE);
    momentNotice.setVisibility(NoticeManager.getInstance(getContext()).hasMomentNotice() ? View.VISIBLE : View.GONE);
    updateNoticeVisibility();
  }

  @Override
  public void update(Observable observable, Object o) {
    // Observer callback: both arguments are ignored and both badges are re-read from
    // NoticeManager.
    giftCenterNotice.setVisibility(NoticeManager.getInstance(getContext()).hasGiftCenterNotice() ? View.VISIBLE : View.GONE);
    momentNotice.setVisibility(NoticeManager.getInstance(getContext()).hasMomentNotice() ? View.VISIBLE : View.GONE);
  }
}
