/*
 * Lists avatar frames page by page and lets a logged-in user pick one. The base list fragment
 * loads pages through createRequest and parseList into items, which frameAdapter wraps. A tap
 * records the chosen url and id, writes them into the cached account info and runs
 * ModifyUserInfoTask, whose callbacks return to onSuccess or onFailure. Success closes the page.
 * Failure either sends the user to log in (code 600) or shows the code and re-marks the row the
 * server flags as selected.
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
import com.norridor.android.adapter.ImageBoxAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.UserAvatarFrameListJson;
import com.norridor.android.entity.primitive.ListItem_ImageBox;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.ScrollListFragment;
import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.http.RequestConfig;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.List;
import java.util.Map;

/**
 * 功能描述: [修改头像框]
 */
public class AvatarFrameFragment extends ScrollListFragment<ListItem_ImageBox, Void, UserAvatarFrameListJson>
        implements ItemClickListener<ListItem_ImageBox>,
        ModifyUserInfoTask.ModifyUserInfoCallback {

    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 图片id
     */
    private int imageId;

    /**
     * Wraps the shared items list; its selected position drives the highlighted frame.
     */
    private ImageBoxAdapter frameAdapter;

    /**
     * 验证是否是登录状态,登录时才可以修改用户资料
     */
    private void applyAvatarFrame(String imageUrl, int imageId) {
        // Without a login nothing is saved, and the user is sent to the login screen instead.
        if (!UserSession.getInstance().isLoggedIn()) {
            //未登录，执行登录操作
            MainActivity.showLogin(getActivity());
        } else {
            AccountInfo info = UserSession.getInstance().getAccountInfo();
            // The cached account is changed before the server call, so it already holds the new
            // frame even if the task later fails.
            if (info != null) {
                info.setAvatarFrameUrl(imageUrl);
                info.setAvatarFrameId(imageId);
            }

            // Runs the task on the executor; its outcome comes back through the
            // ModifyUserInfoCallback methods of this fragment.
            TaskExecutor.execute(ModifyUserInfoTask.setImgBoxId(getActivity(), imageId, this));
        }
    }

    /**
     * The "url" argument is copied into imageUrl in onCreate.
     */
    public static Fragment newInstance(String icon) {
        AvatarFrameFragment fragment = new AvatarFrameFragment();
        Bundle arg = new Bundle();
        arg.putString("url", icon);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * 刷新选中项的数据
     */
    private void refreshSelection() {
        try {
            if (items != null && items.size() > 0) {
                // Walks every row and selects each one whose isSelected is 1, so with several
                // flagged rows the last wins. For example, flags at positions 2 and 5 leave 5
                // selected. If no row is flagged the adapter's selection is left untouched.
                for (int i = 0; i < items.size(); i++) {
                    ListItem_ImageBox item = items.get(i);
                    String thisUrl = item.getUrl();
                    if (item.getIsSelected() == 1) {
                        frameAdapter.setSelectedPosition(i);
                        frameAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_imagebox;
    }

    @Override
    public List<ListItem_ImageBox> parseList(UserAvatarFrameListJson json) {
        // Returns null when the response or its data section is missing.
        return (json == null || json.getData() == null) ? null : json.getData().getList();
    }

    @Override
    public void onFailure(int code, Map<String, Object> errorMap) {
        try {
            // 登录状态验证：未登录状态
            if (code == 600) {
                showToast(ErrorMessages.errorMessage(code, null));
                MainActivity.showLogin(getActivity());
            } else {
                // For any other code, shows the failure with its number and restores the highlight
                // to the server-flagged row.
                showToast(getFormattedString(R.string.modify_failed, code));
                refreshSelection();
            }
        } catch (Exception e) {

        }

    }

    /**
     * 列表项的点击事件
     */
    @Override
    public void onItemClick2(ListItem_ImageBox item, View view, int position) {
        // Rows without a url are ignored, so a tap on them sends no request.
        if (item != null && !TextUtils.isEmpty(item.getUrl())) {
            imageUrl = item.getUrl();
            imageId = item.getId();
            applyAvatarFrame(imageUrl, imageId);
            reportPageEvent(R.string.label_common_item_click);
        }
    }

    @Override
    public void onSuccess(Map<String, Object> accountMap) {
        try {
            showToast(getStringSafe(R.string.modify_success));
            // On success the page closes.
            navigateBack();
        } catch (Throwable throwable) {
        }

    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean fromUser) {
        super.onVisibilityChanged(visible, fromUser);
        // Re-applied on each visibility change, because rows may have loaded since the last pass.
        refreshSelection();
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_avatar_frame);
    }

    @Override
    public RequestConfig<UserAvatarFrameListJson> createRequest(boolean isRefresh) {
        // A refresh restarts at page 1; otherwise the base class supplies the next page.
        int page = isRefresh ? 1 : getNextPage();
        String url = ApiUrls.imgBoxUrlOption(page);
        RequestConfig<UserAvatarFrameListJson> request = new RequestConfig<>(url, UserAvatarFrameListJson.class);
        return request;
    }

    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * 获取行项的数据的适配器
     * 子类如果需要使用，需要实现该方法
     */
    @Override
    protected ListAdapter2<ListItem_ImageBox> getAdapter2() {
        return frameAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The argument is read before super.onCreate so imageUrl is set before the base class
        // initialises.
        Bundle arg = getArguments();
        if (arg != null) {
            imageUrl = arg.getString("url");
        }

        super.onCreate(savedInstanceState);

        frameAdapter = new ImageBoxAdapter(this, getActivity(), items, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_info_avatar_frame);

        view.setBackgroundColor(Color.rgb(244, 246, 248));
    }
}
