/*
 * Settings screen with five checkbox toggles plus clear-cache and about entries. A click on a
 * toggle's row flips its checkbox and passes the new state to a setter. The setter updates the
 * AppInstance singleton and stores the value with PrefsUtils.putBoolean2 under "comm_ddd", and
 * then an event code is reported. onViewCreated sets the checkboxes from AppInstance, so the
 * on-screen state mirrors the in-memory values, not the stored ones. Clearing the cache waits for
 * a ConfirmDialog before CacheClearTask runs on TaskExecutor.
 */
package com.norridor.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.svcs.UserMsgService;
import com.norridor.android.task.CacheClearTask;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.util.PrefsUtils;

import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.task.TaskExecutor;

public class SettingsFragment extends TrackedFragment {

    private CheckBox receiveMsgBox;
    private CheckBox saveFlowBox;
    private CheckBox autoInstallBox;
    private CheckBox playDownloadBox;
    private CheckBox autoDeleteBox;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Only enabling shows a toast; disabling is silent. Any exception stops the remaining steps,
     * including the write to preferences.
     */
    private void setSaveFlow(boolean enable) {
        try {
            AppInstance.getInstance().setSaveFlow(enable);
            if (enable) {
                showToast(getStringSafe(R.string.toast_saveflow_enabled));
            }
            // The key names differ between setters, for example "saveFlow" here and
            // "comm_auto_install" for auto install, so any reader of these preferences must use
            // the same keys.
            PrefsUtils.putBoolean2(getActivity(), "comm_ddd", "saveFlow", enable);
        } catch (Exception e) {
        }
    }

    private void setAutoInstall(boolean enable) {
        try {
            AppInstance instance = AppInstance.getInstance();
            // The toast below reads isAutoInstall back, so it shows what AppInstance actually
            // holds after the call.
            instance.setAutoInstall(enable);
            PrefsUtils.putBoolean2(getActivity(), "comm_ddd", "comm_auto_install", enable);
            //显示提示
            if (instance.isAutoInstall()) showToast(getStringSafe(R.string.toast_autoinstall_enabled));
            else showToast(getStringSafe(R.string.toast_autoinstall_disabled));
        } catch (Exception e) {
        }
    }

    /**
     * The cancel button does nothing, and confirming starts the task with a null second argument.
     */
    private void showClearCacheDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance("提醒", "即将清空图片缓存，以后您将需要重新从网络下载图片，确认吗？", "取消", "确认");
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                //NOTHING TO DO
            }

            @Override
            public void onPositiveClick() {
                try {
                    //开启缓存清理任务
                    TaskExecutor.execute(new CacheClearTask(getActivity(), null));
                } catch (Exception e) {
                    // Failures to start the task are logged, not shown.
                    ErrorLogger.log(e);
                }
            }
        });
        // The dialog is shown with the fragment manager and the tag "showf".
        dialog.show(getFragmentManager(), "showf");
    }

    /**
     * Unlike the other setters, this one and setPlayDownloadComplete give no toast.
     */
    private void setAutoDelete(boolean enable) {
        try {
            AppInstance.getInstance().setAutoDelete(enable);
            PrefsUtils.putBoolean2(getActivity(), "comm_ddd", "autoDelete", enable);
        } catch (Exception e) {
        }
    }

    private void setPlayDownloadComplete(boolean enable) {
        try {
            AppInstance.getInstance().setPlayDownloadComplete(enable);
            PrefsUtils.putBoolean2(getActivity(), "comm_ddd", "playDownloadComplete", enable);
        } catch (Exception e) {
        }
    }

    /**
     * Besides storing the flag, this wakes or pauses the UserMsgService poll thread to match it.
     */
    private void setMsgToast(boolean enable) {
        try {
            AppInstance.getInstance().setMsgToast(enable);
            PrefsUtils.putBoolean2(getActivity(), "comm_ddd", "msgToast", enable);
            if (enable) {
                showToast(getStringSafe(R.string.success_msg_toast_enabled));
                UserMsgService.getInstance().wakePollThread();
            } else {
                showToast(getStringSafe(R.string.success_msg_toast_disabled));
                UserMsgService.getInstance().pausePollThread();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            case R.id.layout_settings_saveflow:
                //修改省流量模式选项
                saveFlowBox.setChecked(!saveFlowBox.isChecked());
                setSaveFlow(saveFlowBox.isChecked());
                showMessageWithCode("041105", R.string.label_settings_save_flow);
                break;
            case R.id.layout_settings_autoinstall:
                //修改自动安装选项
                autoInstallBox.setChecked(!autoInstallBox.isChecked());
                setAutoInstall(autoInstallBox.isChecked());
                showMessageWithCode("041103", R.string.label_settings_autoinstall);
                break;
            case R.id.tv_settings_clearcache:
                //清除缓存
                showClearCacheDialog();
                showMessageWithCode("041106", R.string.label_settings_clear_cache);
                break;
            case R.id.layout_settings_autodelete:
                //修改自动删除安装包选项
                autoDeleteBox.setChecked(!autoDeleteBox.isChecked());
                setAutoDelete(autoDeleteBox.isChecked());
                showMessageWithCode("041104", R.string.label_settings_autodelete);
                break;
            case R.id.layout_settings_playdownload:
                //修改下载完成后提示选项
                playDownloadBox.setChecked(!playDownloadBox.isChecked());
                setPlayDownloadComplete(playDownloadBox.isChecked());
                showMessageWithCode("041102", R.string.label_settings_playdwnload);
                break;
            case R.id.layout_settings_receivemsg:
                //修改接收推送消息选项
                receiveMsgBox.setChecked(!receiveMsgBox.isChecked());
                setMsgToast(receiveMsgBox.isChecked());
                showMessageWithCode("041101", R.string.label_settings_receive_message);
                break;
            case R.id.tv_settings_about:
                showFragment(AboutFragment.newInstance());
                showMessageWithCode("041107", R.string.label_settings_about);
                break;
            default:
                // Unknown ids are left to the base class, whose answer becomes the return value.
                handled = super.handleClick(v);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_settings);

        //绑定事件
        View receiveMsg = view.findViewById(R.id.layout_settings_receivemsg);
        // Listeners go on the rows, not the checkboxes, so the row click is what flips each
        // checkbox in handleClick.
        receiveMsg.setOnClickListener(this);
        View playDownload = view.findViewById(R.id.layout_settings_playdownload);
        playDownload.setOnClickListener(this);
        View autoInstall = view.findViewById(R.id.layout_settings_autoinstall);
        autoInstall.setOnClickListener(this);
        View autoDelete = view.findViewById(R.id.layout_settings_autodelete);
        autoDelete.setOnClickListener(this);
        View saveFlow = view.findViewById(R.id.layout_settings_saveflow);
        saveFlow.setOnClickListener(this);
        View clearCache = view.findViewById(R.id.tv_settings_clearcache);
        clearCache.setOnClickListener(this);
        View about = view.findViewById(R.id.tv_settings_about);
        about.setOnClickListener(this);

        //初始化选项
        saveFlowBox = (CheckBox) view.findViewById(R.id.cbox_settings_saveflow);
        playDownloadBox = (CheckBox) view.findViewById(R.id.cbox_settings_playdownload);
        autoInstallBox = (CheckBox) view.findViewById(R.id.cbox_settings_autoinstall);
        receiveMsgBox = (CheckBox) view.findViewById(R.id.cbox_settings_receivemsg);
        autoDeleteBox = (CheckBox) view.findViewById(R.id.cbox_settings_autodelete);
        // The initial states come from AppInstance, not from preferences.
        autoDeleteBox.setChecked(AppInstance.getInstance().isAutoDelete());
        playDownloadBox.setChecked(AppInstance.getInstance().isPlayDownloadComplete());
        saveFlowBox.setChecked(AppInstance.getInstance().isSaveFlow());
        autoInstallBox.setChecked(AppInstance.getInstance().isAutoInstall());
        receiveMsgBox.setChecked(AppInstance.getInstance().isMsgToast());
    }
}
