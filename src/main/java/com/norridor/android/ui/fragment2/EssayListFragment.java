/*
 * Shows a paged list of essays loaded from a URL passed in the fragment arguments, and lets the
 * user open an essay, reply to it or like it. newInstance stores title, tag and url in the
 * arguments, and onCreate reads them back and builds the adapter over the base class's items list.
 * createRequest builds each page URL. parseProtocol, parseJson and parseList turn the response
 * into EssayListJson and its essay list, and getAdapter2 hands the adapter to the base class. A
 * like click starts an AddEssayLikeTask, whose onEssayLiked callback updates the matching rows and
 * redraws the adapter.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.EssayListAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.json.EssayListJson;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.AddEssayLikeTask;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.util.RequestSigner;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章列表
 */
public class EssayListFragment extends ScrollListFragment implements ItemClickListener<ListItem_Essay>,EssayLikeCallback{

    /**
     * Built in onCreate over items and set to null in onDestroy; onEssayLiked uses it to redraw
     * the rows after a like.
     */
    private EssayListAdapter adapter;

    /**
     * The list endpoint, extended with paging and session parameters in buildRequest; title and
     * tag below are string resource ids, title shown through setTitle and tag resolved as the page
     * name.
     */
    private String url;
    private int title;
    private int tag;

    public EssayListFragment() {

    }

    /**
     * title and tag are resource ids; url is the base address, not yet carrying page or session
     * parameters.
     */
    public static EssayListFragment newInstance(int title,int tag,String url){
        EssayListFragment fragment = new EssayListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title",title);
        bundle.putString("url",url);
        bundle.putInt("tag",tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so title, tag and url are already set when the
        // base class's onCreate runs; without arguments they stay 0 and null.
        Bundle bundle = getArguments();
        if(bundle != null){
            title = bundle.getInt("title");
            tag = bundle.getInt("tag");
            url = bundle.getString("url");
        }

        super.onCreate(savedInstanceState);
        // Created after super.onCreate, over the base class's items list, with this fragment as
        // the item click listener.
        adapter = new EssayListAdapter(this, getActivity(), items, true,this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, items and adapter are null. onEssayLiked checks both and does nothing once
        // they are gone.
        if (items != null) {
            items.clear();
            items = null;
        }
        adapter = null;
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
        setTitle(title);
    }

    @Override
    protected String getPageName() {
        // tag holds a string resource id, and its text is the page name.
        return getStringSafe(tag);
    }

    @Override
    public RequestConfig<EssayListJson> createRequest(boolean clear) {
        // A clearing load restarts at page 1; otherwise the base class supplies the next page
        // number.
        int p = clear ? 1 : getNextPage();
        int uId = UserSession.getInstance().getUserId();
        String token = UserSession.getInstance().getSessionId();
        return buildRequest(url, p, uId, token);
    }

    public EssayListJson parseEssayListJson(String resp, Class<EssayListJson> cls) {
        // Always parses into EssayListJson with the shared Gson instance; cls is not consulted.
        return ApiUrls.getGson().fromJson(resp, EssayListJson.class);
    }

    @Override
    public ResponseData parseProtocol(String resp, Class cls) {
        return parseEssayListJson(resp, cls);
    }

    @Override
    public Object parseJson(String resp, Class cls) {
        return parseEssayListJson(resp, cls);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * Example: page 2 with a session sends p=2, userId and sessionId; with an empty session token
     * only p=2 is sent. RequestSigner.buildUrl merges the map into the base url.
     */
    private RequestConfig<EssayListJson> buildRequest(String url, int p, int uId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(p));

        if (!TextUtils.isEmpty(token)) {
            params.put("userId", String.valueOf(uId));
            params.put("sessionId", token);
        }

         url = RequestSigner.buildUrl(url, params);
        return new RequestConfig<EssayListJson>(url, EssayListJson.class);
    }

    @Override
    protected ListAdapter2<ListItem_Essay> getAdapter2() {
        return adapter;
    }

    public List<ListItem_Essay> getEssayList(EssayListJson result) {
        // Returns null when the response or its data is missing, so the base class gets no list
        // instead of a NullPointerException.
        return result == null || result.getData() == null ? null : result.getData().getList();
    }

    @Override
    public List parseList(ResponseData result) {
        return getEssayList((EssayListJson) result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common;
    }

    @Override
    public void onItemClick2(ListItem_Essay item, View view, int position) {
        try{
            // The id of the clicked child view picks the action: reply, like, or anything else
            // opens the essay detail.
            switch (view.getId()) {
                case R.id.layout_listitem_essay_reply:
                    // Inside this case the comparison is always true, so the detail page opens
                    // with the input keyboard requested.
                    boolean needInputKeyboard = view.getId() == R.id.layout_listitem_essay_reply;
                    showFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(), needInputKeyboard,this));
                    reportPageEvent(R.string.label_common_item_reply);
                    break;
                case R.id.layout_listitem_essay_like:
                    if (!UserSession.getInstance().isLoggedIn()) {
                        // Without a login no like request is sent; the main fragment is shown
                        // instead.
                        MainActivity.showMainFragment(getActivity());
                    } else {
                        // The row's view carries its current like state under KEY_IS_LIKE.
                        // Without a Boolean there, nothing is sent.
                        Object tag = view.getTag(Constants.KEY_IS_LIKE);
                        if (tag != null && tag instanceof Boolean) {
                            //是否喜欢
                            boolean isLike = ((Boolean) tag);

                            // Example: a tag of true means the row is already liked, so likeType 1
                            // is sent.
                            int likeType = isLike ? 1 : 0; //0:点赞 1:取消点赞

                            int useId = UserSession.getInstance().getUserId();
                            String sessionId = UserSession.getInstance().getSessionId();

                            //请求点赞
                            TaskExecutor.execute(new AddEssayLikeTask(getActivity(),item.getEssayId(), likeType, useId, sessionId,this));
                            // Only reports a page event here; the row's state and count change
                            // later, in onEssayLiked.
                            showLikeToast(likeType);
                        }
                    }
                    break;
                default:
                    showFragment(EssayDetailFragment.newInstance(item.getEssayId(), item.getDetailUrl(),this));
                    reportPageEvent(R.string.label_common_essay_detail);
                    break;
            }
        }catch (Exception e){

        }
    }
    @Override
    public void onCountUpdated(int code, int more) {
        // Shows as a toast whatever ErrorMessages returns for code.
        String msg = ErrorMessages.errorMessage(code, null);
        showToast(msg);
    }

    @Override
    public void onEssayLiked(int essayId, int likeType, DataEssayLike entity) {
        final List<ListItem_Essay> essayList = items;
        if (essayList == null || adapter == null) {
            return;
        }
        for (ListItem_Essay essay : essayList) {
            if (essay.getEssayId() != essayId) {
                continue;
            }
            // The like state becomes true only for likeType 0, and false for any other value.
            final boolean isLike = (likeType == 0 && likeType == 0);
            essay.setIsLike(isLike);
            // A null entity shows no toast, but the like state and count still change. A positive
            // addPoint picks the message that includes the points.
            if (entity != null) {
                final int addPoint = entity.getAddPoint();
                String msg;
                if (addPoint > 0) {
                    msg = getFormattedString(R.string.text_community_like_success_addpoint, addPoint);
                } else {
                    msg = getString(R.string.text_community_like_success);
                }
                showToast(msg);
            }
            int support = essay.getSupport();
            // A like adds one. An unlike subtracts one only while support is above zero, so 1
            // becomes 0 but 0 stays 0.
            if (likeType == 0) {
                ++support;
                essay.setSupport(support);
            } else {
                if (support > 0) {
                    essay.setSupport(essay.getSupport() - 1);
                }
            }
        }
        // Redraws once after every row with that essay id has been updated, even when no row
        // matched.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows no toast: it only reports the like event for 0 or the dislike event for 1, and reports
     * nothing for any other value.
     */
    private void showLikeToast(int likeType) {
        switch (likeType){
            case 0:
                reportPageEvent(R.string.label_common_item_like);
                break;
            case 1:
                reportPageEvent(R.string.label_common_item_dislike);
                break;
        }
    }
}
