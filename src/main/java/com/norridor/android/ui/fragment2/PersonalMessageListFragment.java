/*
 * Shows the user's personal messages page by page, lets the user delete one message by tapping it,
 * and lets the user mark all messages read from a toolbar button. Both actions ask for
 * confirmation in a ConfirmDialog first. A delete goes through BaseApiRequest with this fragment
 * as its ResponseListener. Read-all goes through HttpManager and its own callback. After either
 * action succeeds, refreshAfterChange reloads the list and clears the adapter selection. After
 * each successful load, the empty image and the read-all button are switched so that only one of
 * them is visible.
 */
package com.norridor.android.ui.fragment2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.PersonalMsgAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_PersonalMsg;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.entity.json.JsonPersonalMsgList;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.base.ScrollListFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.widget.FixScrollListView;
import com.norridor.android.util.RequestSigner;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.youmi.android.libs.common.debug.ErrorLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalMessageListFragment extends ScrollListFragment
        implements ItemClickListener<ListItem_PersonalMsg>, ResponseListener<JsonBaseImpl> {
    private PersonalMsgAdapter adapter;

    private TextView readAllButton;
    private ImageView emptyView;
    /**
     * Holds the latest read-all request; rebuilt on every read-all from the current session.
     */
    private RequestConfig<JsonBaseImpl> requestConfig;
    /**
     * The read-all call in flight, if any. requestReadAll cancels it before sending a new one, so
     * at most one read-all is active.
     */
    private Call call;


    public static Fragment newInstance() {
        return new PersonalMessageListFragment();
    }

    private RequestConfig<JsonBaseImpl> buildReadAllRequest(int userId, String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        String url = RequestSigner.buildUrl("http://api.example/user/nativeMessageRead/", params);
        // The third argument false is passed for the read-all request only; the list request uses
        // the two-argument form.
        return new RequestConfig<>(url, JsonBaseImpl.class, false);
    }

    private RequestConfig<JsonPersonalMsgList> buildListRequest(int userId, String sessionId, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        params.put("p", String.valueOf(page));
        String url = RequestSigner.buildUrl("http://api.example/user/nativeMessageList/", params);
        return new RequestConfig<>(url, JsonPersonalMsgList.class);
    }

    @Override
    public boolean shouldCache() {
        // Caching is turned off, so the message list is not served from the base class cache.
        return false;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_personal_message_list);
    }

    @Override
    public RequestConfig<JsonPersonalMsgList> createRequest(boolean refresh) {
        String sessionId = UserSession.getInstance().getSessionId();
        int userId = UserSession.getInstance().getUserId();
        // A refresh always asks for page 1. Otherwise the base class supplies the next page
        // number.
        return buildListRequest(userId, sessionId, refresh ? 1 : getNextPage());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PersonalMsgAdapter(this, items, this);
    }

    @Override
    public void onDestroy() {
        // The user info is refreshed before the fragment is torn down, whether or not any message
        // was read or deleted.
        UserSession.getInstance().refreshUserInfo(getActivity());
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.persional_message);
        // The divider and the scroll hook to the adapter are set only when the layout supplies a
        // FixScrollListView.
        if (adapterView instanceof FixScrollListView) {
            FixScrollListView listView = (FixScrollListView) adapterView;
            listView.setDivider(new ColorDrawable(getColorValue(R.color.common_divider)));
            listView.setDividerHeight(1);
            listView.setOnScrollChange(adapter);
        }
        // Looked up only here, so updateEmptyView and onErrorViewInflated rely on onViewCreated
        // having run first.
        emptyView = (ImageView) view.findViewById(R.id.iv_empty_personalmsglist);
    }

    @Override
    public Object parseJson(String json, Class clazz) {
        // Ignores clazz and always parses as JsonPersonalMsgList; parseProtocol takes the same
        // path.
        return parseJsonList(json, clazz);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2 getAdapter2() {
        return adapter;
    }

    public JsonPersonalMsgList parseJsonList(String json, Class<JsonPersonalMsgList> clazz) {
        return ApiUrls.getGson().fromJson(json, JsonPersonalMsgList.class);
    }

    public List<ListItem_PersonalMsg> parseItems(JsonPersonalMsgList responseData) {
        if (responseData != null) {
            // Casts the response data to CommonListData; a null data part gives a null list.
            CommonListData<ListItem_PersonalMsg> datas = (CommonListData) responseData.getData();
            if (datas != null) {
                return datas.getList();
            }
        }
        return null;
    }

    @Override
    public List parseList(ResponseData responseData) {
        return parseItems((JsonPersonalMsgList) responseData);
    }

    @Override
    public ResponseData parseProtocol(String json, Class clazz) {
        return parseJsonList(json, clazz);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personalmsg_list;
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_button);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_button);
        View actionView = MenuItemCompat.getActionView(item);
        readAllButton = (TextView) actionView.findViewById(R.id.tv_menu_text);
        readAllButton.setText(R.string.menu_readall);
        // The first state of the button comes from whatever items already hold when the toolbar is
        // ready. updateEmptyView changes it after each successful load.
        if (items.size() == 0) {
            readAllButton.setVisibility(View.GONE);
        } else {
            readAllButton.setVisibility(View.VISIBLE);
        }
        // The click comes back to handleClick through its tv_menu_text id.
        readAllButton.setOnClickListener(this);
    }

    /**
     * Tapping any message opens a delete confirmation for that message's id; the view and position
     * are not used.
     */
    public void onItemClick2(ListItem_PersonalMsg listItemPersonalMsg, View view, int position) {
        confirmDelete(listItemPersonalMsg.getId());
    }

    /**
     * Error callback of the delete request; every failure shows the same retry toast.
     */
    @Override
    public void onError(String s, int i, String s1) {
        showToast(getStringSafe(R.string.wrong_try_again));
    }

    /**
     * Success callback of the delete request: shows a toast, then reloads the list.
     */
    public void onSuccess(String s, JsonBaseImpl jsonBase) {
        showToast("success");
        refreshAfterChange();
    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isLoadSuccess, boolean isRefresh, int errorCode, ResponseData object) {
        super.onLoadResult(fromNetwork, isLoadSuccess, isRefresh, errorCode, object);
        // The empty state is updated only on success, so a failed load leaves the empty image and
        // the button as they were.
        if (isLoadSuccess) {
            updateEmptyView();
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handle = true;
        switch (v.getId()) {
            case R.id.tv_menu_text:
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                        getStringSafe(R.string.dialog_confirm_title),
                        getStringSafe(R.string.readall_confirm),
                        getStringSafe(R.string.dialog_confirm_cancel),
                        getStringSafe(R.string.dialog_confirm_confirm));
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        try {
                            requestReadAll();
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                        }
                    }
                });
                confirmDialog.show(getChildFragmentManager(), "readall");
                // The page event is reported as soon as the dialog is shown, whether the user
                // confirms or cancels.
                reportPageEvent(R.string.label_personal_message_list_read_all);
                break;
            default:
                handle = super.handleClick(v);
                break;
        }
        return handle;
    }

    @Override
    protected void onErrorViewInflated() {
        super.onErrorViewInflated();
        // Hides the empty image so that it does not show together with the error view.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * messageId is final so that the dialog callback can capture it; the delete runs only after a
     * positive click.
     */
    private void confirmDelete(final int messageId) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                getStringSafe(R.string.dialog_confirm_title),
                getStringSafe(R.string.delete_confirm),
                getStringSafe(R.string.dialog_confirm_cancel),
                getStringSafe(R.string.dialog_confirm_confirm));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {
                deleteMessage(messageId);
            }
        });
        confirmDialog.show(getChildFragmentManager(), "deleteconfirm");
    }

    private void deleteMessage(int messageId) {
        BaseApiRequest<JsonBaseImpl> apiRequest = new BaseApiRequest<>("delete", getActivity(), JsonBaseImpl.class,
                "http://api.example/user/nativeMessageDelete/", buildDeleteParams(messageId), this);
        apiRequest.execute();
    }

    private Map<String, String> buildDeleteParams(int messageId) {
        UserSession userSession = UserSession.getInstance();
        int userId = userSession.getUserId();
        String sessionId = userSession.getSessionId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        // Only one id is sent per request, even though the parameter name is plural.
        params.put("messageIds", String.valueOf(messageId));
        return params;
    }

    private void requestReadAll() {
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        requestConfig = buildReadAllRequest(userId, sessionId);
        if (call != null) {
            call.cancel();
        }
        // The cancelled call is still passed to enqueue along with the new config; the value
        // returned replaces the field.
        call = HttpManager.getInstance().enqueue(true, call, requestConfig, new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showToast(getStringSafe(R.string.wrong_try_again));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonBaseImpl json = ApiUrls.parseResponse(response, JsonBaseImpl.class);
                // Success means a parsed body with code 0. A missing body, a parse failure or any
                // other code all show the retry toast.
                if (json != null && json.getCode() == 0) {
                    refreshAfterChange();
                    UserSession.getInstance().refreshUserInfo(getContext());
                } else {
                    showToast(getStringSafe(R.string.wrong_try_again));
                }
            }
        });
    }

    private void refreshAfterChange() {
        // Reloads from the first page and drops any selection the adapter was holding, so the list
        // matches the server after a change.
        loader.reload();
        adapter.resetSelection();
    }

    private void updateEmptyView() {
        // An empty list shows the empty image and hides read-all. A non-empty list does the
        // opposite.
        if (items.size() != 0) {
            emptyView.setVisibility(View.GONE);
            readAllButton.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            readAllButton.setVisibility(View.GONE);
        }
    }
}
