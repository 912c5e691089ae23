/*
 * Shows the signed-in user's messages in one of two modes chosen in onCreate. When MessageCache
 * holds messages, the list shows them, their read state is reported to the server, and a load-more
 * button replaces the normal footer. A pull in this mode fetches nothing. When the cache is empty,
 * or after load-more is tapped, fetchFromServer is true. The base loader then calls createRequest,
 * parseProtocol and parseList to fetch pages by timestamp. Tapping a row opens a message-board or
 * essay detail page depending on its URL.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.MessageCenterAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;
import com.norridor.android.entity.json.MessageListJson;
import com.norridor.android.util.MessageCache;
import com.norridor.android.report.Constants;
import com.norridor.android.task.RequestTask;
import com.norridor.android.ui.base.ListDataFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.MessageBoardDetailFragment;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.widget.abslistview.OnBottomScrollListener;
import net.youmi.android.libs.common.task.TaskExecutor;

public class MessageCenterFragment extends ListDataFragment implements uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener,
        ItemClickListener<ListItem_Message> {

    /**
     * A copy of the cache taken in onCreate; it is cleared in onDestroy.
     */
    private List<ListItem_Message> cachedMessages;

    /**
     * Created only in onViewCreated when the list is a ListView; onLoadComplete and the cache-mode
     * pull both stop its indicator.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout refreshHelper;

    private MessageCenterAdapter adapter;
    /**
     * 联网获取数据
     */
    private boolean fetchFromServer;

    private View emptyView;

    /**
     * Inflated only in cache mode; handleClick removes it once the fragment switches to server
     * fetching.
     */
    private View loadMoreView;

    /**
     * Sent as the request "type" when reporting read state.
     */
    private final int typeAll = 3;

    /**
     * Compared with each item's getType() in submitReadStatus to choose the like or dislike set.
     */
    private final int typeLike = 0;
    private final int typeDislike = 1;
    private final int typeBoardReply = 2;

    /**
     * Clears the cache's unread marker even when nothing is sent. Each unchecked item's comment id
     * goes into a set. Board messages are matched by URL whatever their type, and other types are
     * not added. Example: unchecked likes with ids 5 and 5 and a checked dislike 7 send likes
     * "[5]", dislikes "[]" and boards "[]". The HashSet removes the duplicate, and its toString
     * supplies the brackets.
     */
    private void submitReadStatus(List<ListItem_Message> messageList) {
        MessageCache.getInstance(getActivity()).clearUnread();
        Set<Integer> likeSet = new HashSet<Integer>();
        Set<Integer> dislikeSet = new HashSet<Integer>();
        Set<Integer> boardSet = new HashSet<Integer>();
        for (ListItem_Message item : messageList) {
            if (!item.isCheck()) {
                int type = item.getType();
                String detailUrl = item.getDetailUrl();
                if (!TextUtils.isEmpty(detailUrl) && detailUrl.contains("essay/message_board")) {
                    boardSet.add(item.getCommentId());
                } else {
                    if (type == typeLike) {
                        likeSet.add(item.getCommentId());
                    } else if (type == typeDislike) {
                        dislikeSet.add(item.getCommentId());
                    }
                }
            }
        }
        // No request is made when every set is empty.
        if (likeSet.size() > 0 || dislikeSet.size() > 0 || boardSet.size() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(typeAll));
            params.put(Constants.PARAM_LIKE_COMMENT_IDS, likeSet.toString());
            params.put(Constants.PARAM_DISLIKE_COMMENT_IDS, dislikeSet.toString());
            params.put(Constants.PARAM_BOARD_COMMENT_IDS, boardSet.toString());
            params.put("userId", Integer.toString(UserSession.getInstance().getUserId()));
            params.put("sessionId", UserSession.getInstance().getSessionId());
            params.put("vc", Integer.toString(DeviceInfo.getVersionCode(getContext())));
            // Runs in the background; this method neither waits for nor reads the response.
            TaskExecutor.execute(new RequestTask(getActivity(), "https://api.service.example/essay/nativeCheckReply/", params, null));
        }
    }

    public static MessageCenterFragment newInstance() {
        MessageCenterFragment instance = new MessageCenterFragment();
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_messagebox;
    }

    public MessageListJson parseMessageList(String json, final Class<MessageListJson> cls) {
        return ApiUrls.getGson().fromJson(json, MessageListJson.class);
    }

    /**
     * Returns null when the response or its payload is null. Otherwise it unwraps the page list
     * from the CommonListData payload.
     */
    public List<ListItem_Message> getMessageList(final MessageListJson data) {
        if (data != null) {
            CommonListData<ListItem_Message> ld = (CommonListData) data.getData();
            if (ld != null) return ld.getList();
        }
        return null;
    }

    @Override
    public List parseList(ResponseData data) {
        return getMessageList((MessageListJson) data);
    }

    /**
     * Board URLs open the board page. Other URLs open the essay page only when the essay id is
     * non-zero. A null URL opens nothing, but the click event is still reported for any non-null
     * item.
     */
    public void onItemClick2(final ListItem_Message item, final View view, final int position) {
        try {

            if (item != null) {
                if (item.getDetailUrl() != null) {
                    // 区分是否为 留言板
                    if (item.getDetailUrl().contains("essay/message_board")) {
                        showFragment(MessageBoardDetailFragment.newInstance(item.getDetailUrl(), 0));
                    } else {
                        if (item.getEssayId() != 0)
                            showFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), null));
                    }
                }
                reportPageEvent(R.string.label_message_center_item);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);

        if (items != null && items.isEmpty() && !hasMore) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        refreshHelper.setRefreshComplete();
    }

    @Override
    protected boolean handleClick(View v) {
        switch (v.getId()) {
            // Switches to server mode for good. It swaps the load-more button for the standard
            // footer, then loads the next page, which now uses adapter.getLatestTime() as its
            // timestamp.
            case R.id.tv_message_center_loadmore:
                fetchFromServer = true;
                if (adapterView instanceof ListView) {
                    final ListView lv = (ListView) adapterView;
                    lv.removeFooterView(loadMoreView);
                    lv.addFooterView(footerView);
                }
                loader.loadMore();
                return true;
            default:
                break;
        }

        return super.handleClick(v);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_message_center);
    }

    @Override
    public ResponseData parseProtocol(String json, Class cls) {
        return parseMessageList(json, cls);
    }

    @Override
    public RequestConfig<MessageListJson> createRequest(final boolean isRefresh) {
        int uid = UserSession.getInstance().getUserId();
        String ssid = UserSession.getInstance().getSessionId();
        long tms;
        if (fetchFromServer) {
            tms = isRefresh ? 0 : adapter.getLatestTime();
        } else {
            tms = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(uid));
        params.put("sessionId", ssid);
        params.put("vc", Integer.toString(DeviceInfo.getVersionCode(getContext())));
        params.put("timestamp", String.valueOf(tms));
        String url = RequestSigner.buildUrl("https://api.service.example/essay/nativeAllCommentByTimestamp/", params);

        return new RequestConfig<>(url, MessageListJson.class);
    }

    // 刷新回调
    @Override
    public void onRefreshStarted(View view) {
        try {
            // Resets hasMore to shouldAutoLoad(), which is always true here, so paging can resume
            // after a reload.
            hasMore = shouldAutoLoad();
            if (fetchFromServer) {
                // A full reload; it is reached only once fetchFromServer is true.
                loader.reload();
            } else {
                // In cache mode a pull loads nothing; only refreshHelper.setRefreshComplete() runs, 1500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHelper.setRefreshComplete();
                    }
                }, 1500);

            }

        } catch (Exception e) {
        }
    }

    @Override
    public Object parseJson(String json, Class cls) {
        return parseMessageList(json, cls);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_Message> getAdapter2() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cachedMessages = new ArrayList<>();
        cachedMessages.addAll(MessageCache.getInstance(getActivity()).getMessages());

        if (cachedMessages.isEmpty()) {
            fetchFromServer = true;
        } else {
            fetchFromServer = false;
            items.addAll(cachedMessages);
            // Marks the loader as loaded without a request; onReachBottom still loads nothing
            // while fetchFromServer is false.
            loader.setLoaded(true);

            // 提交已读状态
            submitReadStatus(cachedMessages);
        }


        // The adapter shares the items list, so later loads and the onDestroy clear show up in it.
        adapter = new MessageCenterAdapter(this, getActivity(), items, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cachedMessages != null) cachedMessages.clear();
        if (items != null) items.clear();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.iv_norridor_emptyView_common);

        if (adapterView instanceof ListView) {
            ListView lv = (ListView) adapterView;

            if (!fetchFromServer) {
                loadMoreView = View.inflate(getActivity(), R.layout.layout_message_center_loadbtn, null);

                lv.addFooterView(loadMoreView);
                lv.removeFooterView(footerView);

                loadMoreView.setOnClickListener(this);
                getAdapter2().notifyDataSetChanged();
            }

            lv.setOnScrollListener(new OnBottomScrollListener() {

                @Override
                public void onReachBottom() {
                    if (hasMore && loader.isLoaded()) {
                        if (fetchFromServer && !loader.isLoading()) {
                            loader.loadMore();
                        }
                    }
                }
            });

            refreshHelper = new uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout(getActivity());
            // Only the list itself is pullable, and a refresh starts after a pull of about a third
            // of its height.
            uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh.from(getActivity())
                    .insertLayoutInto((ViewGroup) view)
                    .theseChildrenArePullable(new View[]{lv})
                    .listener(this)
                    .options(new uk.co.senab.actionbarpulltorefresh.library.Options.Builder().scrollDistance(0.33333334F).build())
                    .setup(refreshHelper);

        }

        setTitle(R.string.message_center);
    }

}
