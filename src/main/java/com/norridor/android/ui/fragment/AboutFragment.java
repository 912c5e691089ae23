/*
 * About screen that shows the installed version name and handles three taps. The logo opens
 * LogoActivity. The check-update entry sends a CheckUpdateRequest: its success shows an
 * UpdateDialog and its error shows a toast. The WeChat entry shows a toast and copies the account
 * id to the clipboard. Taps this fragment does not handle go to the base class's handleClick.
 */
package com.norridor.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.DataCheckUpdate;
import com.norridor.android.entity.json.JsonCheckUpdate;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.CheckUpdateRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.activity.LogoActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.UpdateDialog;
import net.melvono.common.util.ClipboardUtils;
import com.norridor.android.util.DeviceInfo;

public class AboutFragment extends TrackedFragment implements ResponseListener<JsonCheckUpdate> {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onSuccess(String tag, JsonCheckUpdate response) {
        // Only a non-null response with non-null data opens the dialog; otherwise the result is
        // dropped without any message.
        if (response == null)
            return;

        DataCheckUpdate checkUpdate = response.getData();
        if (checkUpdate != null) {
            UpdateDialog dialog = UpdateDialog.newInstance(checkUpdate);
            dialog.show(getChildFragmentManager(), "update");
        }
    }

    @Override
    public void onError(String tag, int errorCode, String errorMsg) {
        // The toast text is built from both the error code and the server message.
        showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
    }

    @Override
    protected boolean handleClick(View v) {

        boolean handled = false;
        // Any exception while handling a tap is swallowed. handled keeps the value it had, so a
        // failure before it is set lets the base class see the tap.
        try {

            switch (v.getId()) {
                case R.id.iv_about_logo:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LogoActivity.class);
                    startActivity(intent);
                    handled = true;
                    break;

                case R.id.tv_about_checknewver:
                    new CheckUpdateRequest(getActivity(), this).execute();
                    // The page event is reported when the request starts, not when the answer
                    // arrives.
                    reportPageEvent(R.string.label_about_check_new_version);
                    handled = true;
                    break;

                case R.id.tv_about_wechat:
                    showToast("请使用微信搜索\"example_wechat\"添加关注~");
                    ClipboardUtils.copyToClipboard(getActivity(), "example_wechat"); // 点击之后复制微信号到剪切板
                    reportPageEvent(R.string.label_about_wechat);
                    handled = true;
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            // do nothing.
        }

        if (!handled) {
            handled = super.handleClick(v);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_about);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_about, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_about);
        TextView currentVersion = (TextView) view.findViewById(R.id.tv_about_version);
        // Fills a formatted string resource with the app's version name.
        currentVersion.setText(getFormattedString(R.string.about_version_cur, DeviceInfo.getVersionName(getActivity())));

        // 微信号
        view.findViewById(R.id.tv_about_wechat).setOnClickListener(this);

        // 检测更新
        view.findViewById(R.id.tv_about_checknewver).setOnClickListener(this);

        view.findViewById(R.id.iv_about_logo).setOnClickListener(this);
    }
}
