/*
 * Shows a paged list of cover images from the server and lets a logged-in user make one of them
 * their cover. The base list fragment drives loading: createRequest builds the page URL,
 * parseProtocol and parseJson turn the body into a UserCoverListJson with Gson, and parseList
 * pulls the item list out of it. Tapping an item stores its URL in coverUrl, writes it into the
 * cached account and runs ModifyUserInfoTask, whose result comes back to onSuccess or onFailure
 * here. coverUrl is first seeded from the "url" argument in onCreate, and highlightSelectedCover
 * uses it to mark the matching entry when visibility changes or an update fails.
 */
package com.norridor.android.ui.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.adapter.UserCoverAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.UserCoverListJson;
import com.norridor.android.entity.primitive.ListItem_UserCover;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.List;
import java.util.Map;

public class CoverPreviewFragment extends ScrollListFragment implements ItemClickListener<ListItem_UserCover>,
        ModifyUserInfoTask.ModifyUserInfoCallback {

    /**
     * Built in onCreate over the base class's shared items list, so entries added by the loader
     * show up in it; getAdapter2 hands the same instance to the base class.
     */
    private UserCoverAdapter adapter;

    /**
     * URL treated as the current cover: the value passed to newInstance, then replaced by the last
     * tapped item. While it is null, no entry is highlighted.
     */
    private String coverUrl;

    /**
     * Stores the URL under the "url" key, which onCreate reads back before the adapter is built.
     */
    public static Fragment newInstance(String url) {
        CoverPreviewFragment fragment = new CoverPreviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common;
    }

    /**
     * The clazz argument is not used; the body is always parsed as UserCoverListJson.
     */
    public UserCoverListJson parseUserCoverListJson(String text, Class<UserCoverListJson> clazz) {
        return ApiUrls.getGson().fromJson(text, UserCoverListJson.class);
    }

    /**
     * Returns null when the response or its data block is missing, so callers must accept a null
     * list as well as an empty one.
     */
    public List<ListItem_UserCover> getCoverItems(UserCoverListJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getList();
        }
        return null;
    }

    @Override
    public List parseList(ResponseData json) {
        // The cast matches what parseProtocol returns for the request built in createRequest.
        return getCoverItems((UserCoverListJson) json);
    }

    @Override
    public void onFailure(int errorCode, Map<String, Object> params) {
        try {
            // Code 600 gets its message from ErrorMessages and sends the user to the main screen.
            // Any other code, e.g. 500, is shown inside the modify_failed text, and the highlight
            // is re-applied from coverUrl.
            if (errorCode == 600) {
                showToast(ErrorMessages.errorMessage(errorCode, null));
                MainActivity.showMainFragment(getActivity());
            } else {
                showToast(getFormattedString(R.string.modify_failed, errorCode));
                // update the current highlighted background
                highlightSelectedCover();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_cover);
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_UserCover> getAdapter2() {
        return adapter;
    }

    @Override
    public RequestConfig<UserCoverListJson> createRequest(boolean isRefresh) {
        // A refresh always restarts at page 1; otherwise the base class supplies the next page
        // number.
        int page = isRefresh ? 1 : getNextPage();
        return new RequestConfig<UserCoverListJson>(ApiUrls.coverListUrl(page), UserCoverListJson.class);
    }

    @Override
    public ResponseData parseProtocol(String body, Class clazz) {
        return parseUserCoverListJson(body, clazz);
    }

    @Override
    public Object parseJson(String body, Class clazz) {
        return parseUserCoverListJson(body, clazz);
    }

    /**
     * 更新用户封面
     */
    private void uploadCover(String coverUrl) {
        // Without a login, the user is sent to the main screen and nothing is changed. Otherwise
        // the cached account takes the new URL before the task runs, so it holds that URL whatever
        // the request's result.
        if (!UserSession.getInstance().isLoggedIn()) {
            MainActivity.showMainFragment(getActivity());
        } else {
            AccountInfo account = UserSession.getInstance().getAccountInfo();
            if (account != null) {
                account.setCoverUrl(coverUrl);
            }

            // This fragment is passed as the callback, so onSuccess or onFailure handles the
            // task's result.
            TaskExecutor.execute(ModifyUserInfoTask.setCustomCoverImg(getActivity(), coverUrl, this));
        }
    }

    @Override
    public void onSuccess(Map<String, Object> params) {
        try {
            showToast(getStringSafe(R.string.modify_success));
            // 直接退出即可
            navigateBack();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    public void onItemClick2(ListItem_UserCover item, View view, int position) {
        // Taps on items without a URL are ignored, and no click event is reported for them.
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            coverUrl = item.getUrl();
            uploadCover(coverUrl);
            reportPageEvent(R.string.label_common_item_click);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean isParentVisible) {
        super.onVisibilityChanged(visible, isParentVisible);
        highlightSelectedCover();
    }

    /**
     * Picks the first item whose URL is a prefix of coverUrl or starts with coverUrl. For example,
     * coverUrl "c/1.jpg?w=200" matches an item "c/1.jpg". That position becomes selected and the
     * list is redrawn. The method returns early when there are no items or coverUrl is null.
     */
    private void highlightSelectedCover() {
        try {
            if (items == null || items.size() <= 0 || coverUrl == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                final ListItem_UserCover item = (ListItem_UserCover) items.get(i);
                final String current = item.getUrl();
                if (coverUrl.startsWith(current) || current.startsWith(coverUrl)) {
                    // set the current highlighted position
                    adapter.setSelectedPosition(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // coverUrl is taken from the arguments here. The adapter is created after super.onCreate
        // and wraps the base class's items list.
        Bundle args = getArguments();
        if (args != null) {
            coverUrl = args.getString("url");
        }
        super.onCreate(savedInstanceState);
        adapter = new UserCoverAdapter(this, getActivity(), items, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_info_cover);
        // Paints the root view with a fixed light grey-blue background.
        view.setBackgroundColor(Color.rgb(244, 246, 248));
    }
}
