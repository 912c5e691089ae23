/*
 * Lists essays for one app as a paged, reorderable list with liking and detail views.
 * createRequest picks one of two sources: when labelId is positive it builds a signed label
 * listing that carries the user's session, and otherwise it asks ApiUrls for a keyword search.
 * parseHeader and parseList then split each response into the total count, the header and the rows
 * that fill the shared items list. Like clicks start an AddEssayLikeTask whose result comes back
 * through onEssayLiked, which updates the matching rows in place. Sign-in changes and setOrderBy
 * both trigger a full reload, and the account listener stays registered from onCreate to
 * onDestroy.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.AppEssaySearchResultListData;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.EssaySearchResultListJson;
import com.norridor.android.entity.primitive.Header_Essay;
import com.norridor.android.listener.EssayCountListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.loader.ListCallback;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.util.ViewUtils;
import net.youmi.android.libs.common.task.TaskExecutor;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章攻略列表中，可供搜索的列表
 */
public class EssaySearchFragment
        extends ScrollListFragment<ListItem_Essay, Header_Essay, EssaySearchResultListJson>
        implements
        View.OnTouchListener, UserSession.AccountListener, ItemClickListener<ListItem_Essay>, EssayLikeCallback, ListCallback<Header_Essay, EssaySearchResultListJson>, CanScrollVerticallyDelegate {
   
    /**
     * Argument key for the serialized app whose essays are listed.
     */
    private static final String KEY_APP = "app";

    private EssayListAdapter adapter;

    private String keyword;

    /**
     * Last total count reported by the server, kept as the raw string from parseHeader.
     */
    private String count;

    /**
     * Sort order sent with requests; while it is null or empty, the label path sends no order_by
     * parameter.
     */
    private String orderBy;

    private View emptyIcon;

    /**
     * Shown at the start of each request and hidden again whenever visibility changes.
     */
    private View emptyView;

    /**
     * Optional receiver that is told the total count each time a response header is parsed.
     */
    private EssayCountListener countListener;

    private DetailItem_App app;

    /**
     * A positive value switches createRequest to the label listing; 0, the default, means keyword
     * search.
     */
    private int labelId = 0;

    private static final String KEY_LABEL_ID = "labelId";

    /**
     * The keyword is stored with putSerializable and read back with getString in onCreate, which
     * works because a String is Serializable.
     */
    public static EssaySearchFragment newInstance(DetailItem_App app, String keyword, int labelId) {
        EssaySearchFragment f = new EssaySearchFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_APP, app);
        args.putSerializable("keyword", keyword);
        args.putInt(KEY_LABEL_ID, labelId);
        f.setArguments(args);
        return f;
    }

    /**
     * Collects query parameters for the label listing and passes them to RequestSigner with the
     * fixed endpoint. userId and sessionId are added only together, when sessionId is non-empty,
     * and order_by only when an order is set. appId, p and labelId are always present. For
     * example, page 2, app 7, no session, label 3 and no order give just appId=7, p=2 and
     * labelId=3.
     */
    private String buildEssayListUrl(int page, int appId,
                                     int userId, String sessionId, int
                                            labelId, String order) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", Integer.toString(appId));
        params.put("p", Integer.toString(page));
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("userId", String.valueOf(userId));
            params.put("sessionId", sessionId);
        }

        params.put("labelId", String.valueOf(labelId));
        if (!TextUtils.isEmpty(order)) {
            params.put("order_by", order);
        }

        return RequestSigner.buildUrl("https://api.mobi.games.example/essay/nativeEssayList/",
                params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_essay_search_new;
    }

    /**
     * No list header view is added for this fragment.
     */
    @Override
    public View createHeaderView(LayoutInflater inflater, ListView listView) {
        return null;
    }

    /**
     * Returns false to opt out of the base class's caching for this list.
     */
    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public EssaySearchResultListJson parseProtocol(String json, Class<EssaySearchResultListJson> cls) {
        return ApiUrls.getGson().fromJson(json, EssaySearchResultListJson.class);
    }

    /**
     * Besides returning the header, this stores the count and pushes it to countListener on every
     * parsed response, including later pages. When the response or its data is missing, it returns
     * null and leaves count unchanged.
     */
    @Override
    public Header_Essay parseHeader(EssaySearchResultListJson jsonResult) {
        Header_Essay header = null;
        if (jsonResult != null && jsonResult.getData() != null) {
            AppEssaySearchResultListData data = jsonResult.getData();
            String count = data.getCount();
            this.count = count;
            if (countListener != null) {
                countListener.onCountChanged(count);
            }

            header = data.getHeader();
        }

        return header;
    }

    @Override
    public RequestConfig<EssaySearchResultListJson> createRequest
            (boolean
                     forRefreshing) {
        // The empty view is shown as each request is built and hidden again in
        // onVisibilityChanged.
        setEmptyVisible(true);

        int pageNum = forRefreshing ? 1 : getNextPage();

        final String url;
        
        // The label path reads the app's id, so it needs the app argument. The user id and session
        // id come from the current UserSession at the moment the request is built.
        if (labelId > 0) {
            int userId = UserSession.getInstance().getUserId();
            String sessionId = UserSession.getInstance().getSessionId();
            url = buildEssayListUrl(pageNum, app.getAppId(), userId, sessionId, labelId, orderBy);
        } else {
            url = ApiUrls.essayListUrl(pageNum, keyword, orderBy, app);
        }

        return new RequestConfig<EssaySearchResultListJson>(url, EssaySearchResultListJson.class);
    }

    @Override
    public List<ListItem_Essay> parseList(EssaySearchResultListJson jsonResult) {
        // Returns null when the response or its data is missing; otherwise the data is cast to
        // reach its row list.
        return (jsonResult != null && jsonResult.getData() != null) ? ((AppEssaySearchResultListData) jsonResult.getData()).getList() : null;
    }

    @Override
    protected ListAdapter2<ListItem_Essay> getAdapter2() {
        return adapter;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_search_essay_list);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    public void reload() {
        loader.reload();
    }

    public void setCountListener(EssayCountListener l) {
        this.countListener = l;
    }

    /**
     * Only statusCode feeds the toast text; code is not used.
     */
    @Override
    public void onCountUpdated(int statusCode, int code) {
        showToast(ErrorMessages.errorMessage(statusCode, null));
    }

    @Override
    public void onEssayLiked(int essayId, int status, DataEssayLike data) {
        // Status 0 means the essay is now liked; any other status is treated as unliked.
        final boolean isLiked = (status == 0);

        // Every row with the matching id is updated, and the adapter is notified once after the
        // loop.
        for (ListItem_Essay item : items) {
            if (item.getEssayId() == essayId) {
                item.setIsLike(isLiked);
                // The success toast appears only for a like that came with result data. It
                // mentions the added points when getAddPoint is above 0.
                if (data != null && isLiked) {
                    String msg = data.getAddPoint() > 0 ? getFormattedString(R.string
                            .text_community_like_success_addpoint, data
                            .getAddPoint()) : getString(R.string
                            .text_community_like_success);
                    showToast(msg);
                }

                // The support count moves by one and never drops below 0: 5 becomes 6 on a like,
                // and 0 stays 0 on an unlike.
                int praiseNum = item.getSupport();
                if (isLiked) {
                    item.setSupport(++praiseNum);
                } else {
                    if (praiseNum > 0) {
                        --praiseNum;
                        item.setSupport(praiseNum);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserInfoChanged(UserInfoData user) {
        // A sign-in change reloads the list so its requests use the new user id and session.
        reload();
    }

    @Override
    public void updateHeader() {
    }

    /**
     * Click handling is wrapped so that any exception is caught and the click is ignored.
     */
    @Override
    public void onItemClick2(ListItem_Essay item, View v, int position) {
        try {
            switch (v.getId()) {
                case R.id.layout_listitem_essay_like:
                    // Signed-out users are sent to the main fragment instead of sending a like.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        // 未登录
                        MainActivity.showMainFragment(getActivity());
                    } else {
                        // The like is sent only when the view carries a Boolean tag under
                        // KEY_IS_LIKE. A true tag sends status 1 (cancel) and false sends status 0
                        // (like).
                        Object tag = v.getTag(Constants.KEY_IS_LIKE);
                        if (tag != null && tag instanceof Boolean) {
                            boolean like = (boolean) tag;
                            int status = like ? 1 : 0;
                            int userId = UserSession.getInstance().getUserId();
                            String sessionId = UserSession.getInstance().getSessionId();

                            TaskExecutor.execute(new AddEssayLikeTask(getActivity(), item
                                    .getEssayId(), status,
                                    userId, sessionId, this));

                            // The like or cancel event is reported as soon as the task is queued,
                            // before its result comes back.
                            showLikeResult(status);
                        }
                    }
                    break;
                case R.id.layout_listitem_essay_reply:
                    // The reply button opens the essay detail with the extra true flag; any other
                    // view in the row opens it without that flag.
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item
                            .getDetailUrl(), true, this));
                    reportPageEvent(R.string.label_common_item_reply);
                    break;
                default:
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item
                            .getDetailUrl(), this));
                    reportPageEvent(R.string.label_common_essay_detail);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changing the order reloads the list from the start and then scrolls back to the top.
     */
    public void setOrderBy(String order) {
        this.orderBy = order;
        reload();
        // 滚动到顶部
        scrollToTop();
    }

    /**
     * Returns true only when the list is a ListView that was asked to scroll to position 0.
     */
    public boolean scrollToTop() {
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).smoothScrollToPosition
                    (0);
            return true;
        }
        return false;
    }

    // status: 0 为点赞，1 为取消点赞
    private void showLikeResult(int status) {
        // Statuses other than 0 and 1 report nothing.
        switch (status) {
            case 0:
                reportPageEvent(R.string.label_common_item_like);
                break;
            case 1:
                reportPageEvent(R.string.label_common_item_dislike);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("keyword");
            app = (DetailItem_App) args.getSerializable(KEY_APP);
            labelId = args.getInt(KEY_LABEL_ID);
        }

        // The adapter shares the base items list, so the row changes made in onEssayLiked appear
        // after notifyDataSetChanged.
        adapter = new EssayListAdapter(this, getActivity(), items, true, this);

        // Registered here and removed in onDestroy, so sign-in changes reload the list for the
        // fragment's whole life, even while no view exists.
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the observed view hides the keyboard. Returning false lets the touch
        // continue to other handlers.
        net.melvono.common.util.KeyboardUtils.hideKeyboard(getActivity());

        return false;
    }

    private void setEmptyVisible(boolean b) {
        // If emptyView is not set yet, for example when a request is built before onViewCreated,
        // the exception is caught and nothing changes.
        try {
            if (b) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyIcon = view.findViewById(R.id.iv_essaylist_empty);
        emptyIcon.setOnClickListener(this);

        emptyView = view.findViewById(R.id.norridor_emptyView);
        emptyView.setOnClickListener(this);

        // Fast scrolling is enabled only when the list is a ListView.
        if (adapterView instanceof ListView) {
            ((ListView) adapterView).setFastScrollEnabled(true);
        }

        setTitle(getStringSafe(R.string.title_search_app_essay_result));
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser, boolean
            visibleFragmentChanged) {
        super.onVisibilityChanged(visibleToUser,
                visibleFragmentChanged);
        int visibility;
        // The empty icon is re-evaluated only when the fragment becomes visible and the visible
        // fragment changed. It is shown with 0 items and hidden otherwise.
        if (visibleToUser && visibleFragmentChanged) {
            visibility = items.size() == 0 ? View.VISIBLE :
                    View.GONE;
            ViewUtils.setVisibility(emptyIcon, visibility);
        }

        setEmptyVisible(false);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the scrollable container ask whether the list can still scroll; a negative
        // direction checks upward and a positive one downward.
        return ViewCompat.canScrollVertically(adapterView, direction);
    }
}
