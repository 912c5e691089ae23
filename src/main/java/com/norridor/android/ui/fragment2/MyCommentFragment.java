/*
 * Lists the signed-in user's own comments as pages, with the same MessageCenterAdapter as the
 * message center. The base ScrollListFragment loader asks createRequest for a page URL built by
 * ApiUrls.commentByUserIdUrl. It passes the response through parseProtocol and parseList into the
 * items list that the adapter shares. Tapping a row opens the commented essay, and an empty image
 * appears once the last page leaves no rows.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.MessageCenterAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;
import com.norridor.android.entity.json.MyCommentListJson;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;

import java.util.List;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;

public class MyCommentFragment extends ScrollListFragment implements ItemClickListener<ListItem_Message> {

    /**
     * Created in onCreate on the shared items list, so loaded pages show up without copying.
     */
    private MessageCenterAdapter adapter;

    /**
     * Found in onViewCreated; onLoadComplete uses it without a null check, so loading must not
     * complete before the view exists.
     */
    private ImageView emptyImage;

    public static MyCommentFragment newInstance() {
        MyCommentFragment instance = new MyCommentFragment();
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_divider_10dp;
    }

    public MyCommentListJson parseCommentList(String json, final Class<MyCommentListJson> cls) {
        return ApiUrls.getGson().fromJson(json, MyCommentListJson.class);
    }

    /**
     * The response itself must be non-null; only a null payload gives a null list.
     */
    public List<ListItem_Message> getCommentList(final MyCommentListJson data) {
        return (data.getData() != null) ? ((CommonListData) data.getData()).getList() : null;
    }

    @Override
    public List parseList(ResponseData data) {
        return getCommentList((MyCommentListJson) data);
    }

    /**
     * Every row opens the essay detail page by essay id and URL, with no check on the URL type.
     */
    public void onItemClick2(final ListItem_Message item, final View view, final int position) {
        showFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), null));
        reportPageEvent(R.string.label_my_comment_item);
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {
        super.onLoadComplete(fromCache, refresh);
        // Only after the last page: the image shows when no rows were loaded and is gone
        // otherwise.
        if (!hasMore)
            emptyImage.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_my_comment);
    }

    @Override
    public ResponseData parseProtocol(String json, Class cls) {
        return parseCommentList(json, cls);
    }

    @Override
    public RequestConfig<MyCommentListJson> createRequest(final boolean isRefresh) {

        // A refresh asks for page 1, and later loads ask for getNextPage(); user id and session
        // come from UserSession each time.
        int page = isRefresh ? 1 : getNextPage();
        return new RequestConfig<>(ApiUrls.commentByUserIdUrl(page, UserSession.getInstance().getUserId(), UserSession.getInstance().getSessionId()), MyCommentListJson.class);

    }

    @Override
    public Object parseJson(String json, Class cls) {
        return parseCommentList(json, cls);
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

        adapter = new MessageCenterAdapter(this, getActivity(), items, this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyImage = (ImageView) view.findViewById(R.id.iv_norridor_emptyView);

        setTitle(getStringSafe(R.string.tab_mycomment));
    }

}
