/*
 * Shows an app-update notice built from a serializable DataCheckUpdate passed in the arguments.
 * onViewCreated fills in the version, size, release date and change text, or dismisses at once
 * when no data arrived. "Update now" turns the data into a download task and lets that task handle
 * the click. Closing a forced update also exits the application and finishes the main activity
 * before dismissing.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.entity.data.DataCheckUpdate;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;
import com.norridor.android.ui.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义更新对话框
 */
public class UpdateDialog extends ResourceDialogFragment implements View.OnClickListener {

  /**
   * Restored from the arguments in onCreate. It is null when the bundle lacked it, which
   * onViewCreated handles by dismissing.
   */
  private DataCheckUpdate updateInfo;

  public static UpdateDialog newInstance(DataCheckUpdate updateInfo) {
    UpdateDialog instance = new UpdateDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("data", updateInfo);
    instance.setArguments(bundle);
    return instance;
  }

  private AppDownloadTaskVo buildDownloadTask(DataCheckUpdate updateInfo) {

    // Copies each update field into a new download task. The app id is a fixed value and the app
    // name comes from the app_name resource rather than from the update data.
    AppDownloadTaskVo result = new AppDownloadTaskVo();

    String appName = getActivity().getString(R.string.app_name);
    result.setAppId(2493);
    result.setAppName(appName);
    result.setApkSizeStr(updateInfo.getApkSize());
    result.setVersionCode(updateInfo.getVersionCode());
    result.setVersionName(updateInfo.getVersionName());
    result.setPackageName(updateInfo.getPackName());
    result.setOwkUrl(updateInfo.getApkUrl());
    result.setApkMd5(updateInfo.getApkMD5());
    result.setAppIcon(updateInfo.getIconUrl());

    // 初始化下载状态
    result.initAppInfoStatus(getActivity());
    return result;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_dialog_update_update_now:
        //执行立即更新操作~
        buildDownloadTask(updateInfo).handleOnClick(getFragmentManager());
        dismiss();
        break;

      case R.id.tv_dialog_update_close:
        //关闭Dialog 分两种情况
        if (updateInfo.getForceUpdate() != 0) {
          //判断是否是强制更新 如果是强制更新 直接退出应用程序
          AppInstance.getInstance().exit();
          // Reached only when forceUpdate is nonzero: the app exits and the main activity
          // finishes, then the dialog is dismissed. A value of zero just closes the dialog.
          MainActivity.getInstance().finish();
        }
        dismiss();
        break;

      default:
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {

    // Read before super.onCreate, using the same "data" key that newInstance stored the object
    // under.
    Bundle bundle = getArguments();
    if (bundle != null) {
      this.updateInfo = (DataCheckUpdate) bundle.getSerializable("data");
    }

    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_dialog_update, null);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Returning here also skips attaching the button listeners, so the view has no active buttons.
    if (updateInfo == null) {
      //数据为空 直接关闭Dialog
      dismiss();
      return;
    }

    TextView firstLine = (TextView) view.findViewById(R.id.tv_dialog_update_first_line);
    TextView secondLine = (TextView) view.findViewById(R.id.tv_dialog_update_second_line);

    firstLine.setText(getFormattedString(R.string.dialog_notice_first_line,
        updateInfo.getVersionName(), updateInfo.getApkSize()));

    // new Date treats the release time as epoch milliseconds. The date is formatted with a
    // year-month-day Chinese pattern in the device's default time zone.
    secondLine.setText(getFormattedString(R.string.dialog_update_notice_second_line,
        (new SimpleDateFormat("yyyy年MM月dd日")
            .format(new Date(updateInfo.getReleaseTime())))));

    ((TextView) view.findViewById(R.id.tv_dialog_update_content)).setText(updateInfo.getMsg());

    // Listeners are attached only after the null check, so onClick never sees a null updateInfo.
    view.findViewById(R.id.tv_dialog_update_close).setOnClickListener(this);
    view.findViewById(R.id.tv_dialog_update_update_now).setOnClickListener(this);

  }
}
