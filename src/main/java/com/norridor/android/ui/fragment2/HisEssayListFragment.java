/*
 * Lists the essays posted by one host user, page by page, and lets the viewer like, unlike, reply
 * to or open each one. The base list fragment calls createRequest, which builds a signed URL from
 * the page number, the viewer's userId and sessionId, and hostId. The body is parsed into
 * MyEssayListJson with Gson, and parseList extracts the items. The fragment registers as a session
 * account listener in onCreate and unregisters in onDestroy; on account changes it refreshes the
 * identity fields and reloads. Like taps start an AddEssayLikeTask, and onEssayLiked then updates
 * the matching items' like flag and support count in place.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.MyEssayListJson;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表贴子的列表
 */
public class HisEssayListFragment extends ScrollListFragment implements UserSession.AccountListener,
        ItemClickListener<ListItem_Essay>, EssayLikeCallback, ResultCallback {

    /**
     * Argument key read in onCreate to set hostId.
     */
    public static final String ARG_HOST_ID = "hostId";

    private EssayListAdapter adapter;

    private ImageView emptyView;

    /**
     * User whose essays are listed. It stays 0 when the fragment has no arguments, because it is
     * only set from them in onCreate.
     */
    private int hostId;

    /**
     * Viewer identity sent with every list request; captured in onCreate and refreshed in
     * onUserInfoChanged.
     */
    private int userId;

    private String sessionId;

    public static HisEssayListFragment newInstance(int hostId) {
        HisEssayListFragment fragment = new HisEssayListFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_HOST_ID, hostId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Turns each value into a string parameter (p for the page) and passes them with the endpoint
     * to RequestSigner.buildUrl. For example, page 2, user 7 and host 9 give p=2, userId=7 and
     * hostId=9, plus sessionId.
     */
    public static String buildEssayListUrl(int page, int userId, int hostId, String currentSessionId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("p", String.valueOf(page));
        params.put("hostId", String.valueOf(hostId));
        params.put("sessionId", currentSessionId);
        return RequestSigner.buildUrl("https://api.mobile.example/essay/nativeEssayByHostId/", params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_emptyview;
    }

    public MyEssayListJson parseMyEssayListJson(String text, Class<MyEssayListJson> clazz) {
        return ApiUrls.getGson().fromJson(text, MyEssayListJson.class);
    }

    /**
     * Returns null when the response or its data block is missing.
     */
    public List<ListItem_Essay> getEssayItems(MyEssayListJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getList();
        }
        return null;
    }

    @Override
    public List parseList(ResponseData json) {
        return getEssayItems((MyEssayListJson) json);
    }

    /**
     * Only shows the message ErrorMessages gives for err; the count is not used.
     */
    @Override
    public void onCountUpdated(int err, int count) {
        showToast(ErrorMessages.errorMessage(err, null));
    }

    /**
     * State 0 means a like was sent: the item is marked liked and support goes up by one, e.g. 3
     * becomes 4. Any other state unmarks the item and lowers support only while it is above zero,
     * so 0 stays 0. A toast appears only for a like with a response; it includes the points when
     * getAddPoint is above zero.
     */
    @Override
    public void onEssayLiked(int essayId, int state, DataEssayLike like) {
        // Every item with the matching ID is updated, not only the first, and the adapter is
        // redrawn once after the loop.
        for (ListItem_Essay item : (List<ListItem_Essay>) items) {
            if (item.getEssayId() == essayId) {
                item.setIsLike(state == 0);

                if (like != null && state == 0) {
                    showToast((like.getAddPoint() > 0) ? getFormattedString(R.string.text_community_like_success_addpoint, like.getAddPoint())
                            : getString(R.string.text_community_like_success));
                }

                int support = item.getSupport();
                if (state == 0) {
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
        // The reload builds its request from the userId and sessionId fields, refreshed here from
        // the current session.
        userId = UserSession.getInstance().getUserId();
        sessionId = UserSession.getInstance().getSessionId();
        loader.reload();
    }

    /**
     * Dispatches on the id of the tapped view: the like area, the reply area, or anything else in
     * the row, which opens the essay detail.
     */
    @Override
    public void onItemClick2(ListItem_Essay item, View view, int position) {
        try {
            switch (view.getId()) {
                case R.id.layout_listitem_essay_like:
                    if (!UserSession.getInstance().isLoggedIn()) {
                        MainActivity.showMainFragment(getActivity());
                    } else {
                        // A true tag sends state 1 and false sends state 0, which onEssayLiked
                        // reads as liked. A missing or non-Boolean tag leaves the switch without
                        // doing anything.
                        Object tag = view.getTag(Constants.KEY_IS_LIKE);
                        if (tag == null || !(tag instanceof Boolean)) {
                            break;
                        }
                        int state = (Boolean) tag ? 1 : 0;
                        int currentUserId = UserSession.getInstance().getUserId();
                        String currentSession = UserSession.getInstance().getSessionId();
                        TaskExecutor.execute(new AddEssayLikeTask(getActivity(), item.getEssayId(), state, currentUserId, currentSession, this));
                        // The like or dislike event is reported as soon as the task is queued,
                        // before its result arrives.
                        showLikeStatus(state);
                    }
                    break;
                case R.id.layout_listitem_essay_reply:
                    // The reply area opens the detail through showFragment with the true flag.
                    // Other taps use addFragment and pass this fragment as the callback, so
                    // onResult can restore the title.
                    showFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), true, this));
                    reportPageEvent(R.string.label_common_item_reply);
                    break;
                default:
                    addFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), this, this));
                    reportPageEvent(R.string.label_common_essay_detail);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps state 0 to the like event and 1 to the dislike event; other values report nothing.
     */
    private void showLikeStatus(int state) {
        switch (state) {
            case 0:
                reportPageEvent(R.string.label_common_item_like);
                break;
            case 1:
                reportPageEvent(R.string.label_common_item_dislike);
                break;
        }
    }

    /**
     * Once the view exists, the empty image is shown when the list has no items and made INVISIBLE
     * otherwise, which keeps its layout space.
     */
    @Override
    public void onVisibilityChanged(boolean visible, boolean isParentVisible) {
        super.onVisibilityChanged(visible, isParentVisible);
        if (emptyView != null) {
            final View v = emptyView;
            if (items.isEmpty()) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called back by the detail fragment opened from a row; it ignores the flag and only restores
     * this page's title.
     */
    @Override
    public void onResult(boolean isVisible) {
        setTitle(R.string.title_user_essay);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_his_essay_list);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_Essay> getAdapter2() {
        return adapter;
    }

    @Override
    public RequestConfig<MyEssayListJson> createRequest(boolean isRefresh) {
        // A refresh restarts at page 1; otherwise the base class supplies the next page.
        int page = isRefresh ? 1 : getNextPage();
        String url = buildEssayListUrl(page, userId, hostId, sessionId);
        return new RequestConfig<MyEssayListJson>(url, MyEssayListJson.class);
    }

    @Override
    public ResponseData parseProtocol(String body, Class clazz) {
        return parseMyEssayListJson(body, clazz);
    }

    @Override
    public Object parseJson(String body, Class clazz) {
        return parseMyEssayListJson(body, clazz);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session values read here are what createRequest uses until onUserInfoChanged
        // replaces them.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            hostId = args.getInt(ARG_HOST_ID);
        }
        // get the current userId and current sessionId
        userId = UserSession.getInstance().getUserId();
        sessionId = UserSession.getInstance().getSessionId();

        adapter = new EssayListAdapter(this, getActivity(), items, false, this);
        // Paired with removeAccountListener in onDestroy, so session changes reach this fragment
        // only while it exists.
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every menu item, so this screen shows none even though onViewCreated turns on
        // options-menu handling.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list and detaches the adapter from the list view before unregistering
        // from the session.
        items.clear();
        adapterView.setAdapter(null);
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // emptyView stays null until this lookup, which is why onVisibilityChanged checks it
        // first.
        emptyView = (ImageView) view.findViewById(R.id.iv_norridor_emptyView);
        setTitle(R.string.title_user_essay);
        setHasOptionsMenu(true);
    }
}
