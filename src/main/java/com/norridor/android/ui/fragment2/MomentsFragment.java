/*
 * Shows a paged feed of essays, with like, reply and detail actions on each row. The base
 * ScrollListFragment loader calls createRequest, which uses buildMomentsUrl. It then calls
 * parseProtocol and parseList to turn each response into the items list that the EssayListAdapter
 * shares. A like click starts AddEssayLikeTask with this fragment as callback, and onEssayLiked
 * then updates the like flag and count of the matching rows. The fragment joins UserSession's
 * account listeners in onCreate, leaves them in onDestroy, and reloads when user info changes. A
 * scroll-to-top button appears while the list moves upward.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.MomentsEssayListJson;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;
import net.youmi.android.libs.common.task.TaskExecutor;

/**
 * The canScrollVertically delegate lets an enclosing scrollable container ask whether the inner
 * list can still scroll.
 */
public class MomentsFragment extends ScrollListFragment implements
        UserSession.AccountListener, ItemClickListener<ListItem_Essay>, EssayLikeCallback, ru.noties.scrollable.CanScrollVerticallyDelegate {

    private View emptyView;

    /**
     * Null until onViewCreated; setScrollTopVisibility checks for that.
     */
    private TextView scrollTopView;

    private EssayListAdapter adapter;

    /**
     * A refresh asks for page 1, and any other load asks for getNextPage(). User id and session
     * are added only when the session id is non-empty. Example: a refresh with an empty session
     * sends only p=1.
     */
    private String buildMomentsUrl(int userId, String ssid, boolean isRefresh) {

        Map<String, String> params = new HashMap<>();

        int page = isRefresh ? 1 : getNextPage();

        if (!TextUtils.isEmpty(ssid)) {
            params.put("userId", String.valueOf(userId));
            params.put("sessionId", ssid);
        }
        params.put("p", Integer.toString(page));

        return RequestSigner.buildUrl("https://api.service.example/user/nativeMomentsList/", params);
    }

    /**
     * Shows no toast itself; it only reports a like event for 0 and a dislike event for 1, and
     * does nothing for other values.
     */
    private void showLikeToast(final int type) {
        switch (type) {
            case 0:
                reportPageEvent(R.string.label_common_item_like);
                break;
            case 1:
                reportPageEvent(R.string.label_common_item_dislike);
                break;
        }
    }

    public static MomentsFragment newInstance() {
        MomentsFragment instance = new MomentsFragment();
        // Gives the fragment an empty arguments Bundle.
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_moments_essaylist;
    }

    public MomentsEssayListJson parseMomentsList(String json, final Class<MomentsEssayListJson> cls) {
        return ApiUrls.getGson().fromJson(json, MomentsEssayListJson.class);
    }

    /**
     * Returns the payload only when it is a List; any other payload type yields null.
     */
    public List<ListItem_Essay> getEssayList(final MomentsEssayListJson data) {
        if (data != null) {
            Object obj = data.getData();
            if (obj != null && obj instanceof List) {
                return (List) data.getData();
            }
        }
        return null;
    }

    @Override
    public List parseList(ResponseData data) {
        return getEssayList((MomentsEssayListJson) data);
    }

    @Override
    public void onCountUpdated(int responseCode, int size) {
        // Maps the response code to a message and shows it; the size is not used.
        showToast(ErrorMessages.errorMessage(responseCode, null));
    }

    @Override
    public void onEssayLiked(int essayId, int type, DataEssayLike dataEssayLike) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ListItem_Essay item = (ListItem_Essay) items.get(i);
            if (item.getEssayId() == essayId) {

                boolean isLike = type == 0;

                item.setIsLike(isLike);

                if (dataEssayLike != null && type == 0) {
                    showToast(getFormattedString(R.string.text_community_like_success,
                            new Object[]{dataEssayLike.getAddPoint()}));
                }

                int support = item.getSupport();

                // Count
                if (type == 0) {
                    support += 1;
                    item.setSupport(support);
                } else {
                    if (support > 0) {
                        item.setSupport(item.getSupport() - 1);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserInfoChanged(UserInfoData user) {
        // A user-info change reloads the whole feed, because request parameters depend on the
        // session.
        this.loader.reload();
    }

    /**
     * The clicked child's view id chooses the action: the like area, the reply area, or anything
     * else for the detail page.
     */
    public void onItemClick2(final ListItem_Essay item, final View view, final int position) {

        try {

            int id = view.getId();
            switch (id) {

                case R.id.layout_listitem_essay_like:
                    // Logged-out users are sent to the main fragment instead of liking.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        MainActivity.showMainFragment(getActivity());
                        return;
                    }

                    Object object = view.getTag(Constants.KEY_IS_LIKE);
                    if (object != null && object instanceof Boolean) {

                        Boolean hasLike = (Boolean) object;

                        // The tag holds the current like state: true sends type 1 to remove the
                        // like, and false sends type 0 to add it.
                        int type = hasLike ? 1 : 0;


                        int userId = UserSession.getInstance().getUserId();
                        String ssid = UserSession.getInstance().getSessionId();

                        TaskExecutor.execute(new AddEssayLikeTask(getActivity(),
                                item.getEssayId(), type,
                                userId, ssid, this));

                        // Reported as soon as the task is queued, before the server answers.
                        showLikeToast(type);
                    }

                    break;

                case R.id.layout_listitem_essay_reply:
                    // The extra true argument is the only difference from the default detail call
                    // below.
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), true, this));
                    reportPageEvent(R.string.label_common_item_reply);
                    break;

                default:
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), this));
                    reportPageEvent(R.string.label_common_essay_detail);
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        if (!hasMore && items != null) {
            ViewUtils.setVisibility(emptyView, items.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return ViewCompat.canScrollVertically(adapterView, direction);
    }

    @Override
    protected boolean handleClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_scroll_to_top:
                    scrollToTop();
                    showMessageWithCode("020019", R.string.tag_scroll_to_top);
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        return super.handleClick(v);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_essay_list);
    }

    @Override
    public ResponseData parseProtocol(String json, Class cls) {
        return parseMomentsList(json, cls);
    }

    @Override
    public RequestConfig<MomentsEssayListJson> createRequest(final boolean isRefresh) {
        int uid = UserSession.getInstance().getUserId();
        String ssid = UserSession.getInstance().getSessionId();
        return new RequestConfig<>(buildMomentsUrl(uid, ssid, isRefresh), MomentsEssayListJson.class);
    }

    /**
     * Safe to call before the view exists, since a null button is skipped.
     */
    public void setScrollTopVisibility(int visibility) {
        if (scrollTopView != null)
            scrollTopView.setVisibility(visibility);
    }

    @Override
    public Object parseJson(String json, Class cls) {
        return parseMomentsList(json, cls);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_Essay> getAdapter2() {
        return this.adapter;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    /**
     * Returns false, and does nothing, when the list view is not a ListView.
     */
    public boolean scrollToTop() {
        if (adapterView instanceof ListView) {
            final ListView lv = (ListView) adapterView;

            // Cancel the current touch so the list stops before scrolling to the top
            lv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

            lv.smoothScrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter must exist before the listener is added, because a user-info change triggers
        // a reload that fills it.
        super.onCreate(savedInstanceState);

        this.adapter = new EssayListAdapter(this, getActivity(),
                this.items, true, this);

        UserSession.getInstance().addAccountListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removal pairs with the addAccountListener in onCreate so the session no longer calls
        // back into a destroyed fragment.
        UserSession.getInstance().removeAccountListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.friend_moments);

        emptyView = view.findViewById(R.id.iv_essaylist_empty);
        emptyView.setOnClickListener(this);

        scrollTopView = (TextView) view.findViewById(R.id.tv_scroll_to_top);
        scrollTopView.setOnClickListener(this);


        if (adapterView instanceof ListView) {
            ListView lv = (ListView) adapterView;
            lv.setFastScrollEnabled(true);
        }

        // onReachBottom is left empty here; only the scroll-to-top button is driven from this
        // listener.
        setScrollListener(new OnBottomScrollListener() {
            private int lastFirstItem = 0;

            @Override
            public void onReachBottom() {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);

                // 向上滚动时显示回到顶部按钮, 向下滚动或位于顶部时隐藏
                if (lastFirstItem >= firstVisibleItem
                        && firstVisibleItem != 0) {
                    // Example: moving from 5 to 3 shows the button; staying at 3 leaves it as it
                    // is; moving from 3 to 6, or reaching 0, hides it.
                    if (lastFirstItem > firstVisibleItem) {
                        setScrollTopVisibility(View.VISIBLE);
                    }
                } else {
                    setScrollTopVisibility(View.GONE);
                }

                // Updated after the comparison, so the next event compares against this one.
                lastFirstItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

        });


    }

}
