/*
 * Shows a real-name verification form that collects a name and an ID number, checks them locally,
 * and hands them to the account sync helper for verification on the server. Before each submission
 * the dialog registers itself as the auth callback. The result comes back through
 * onRealNameResult, which either reports success to the caller's RealNameCallback and dismisses,
 * or shows the failure and re-enables the submit button. Skip and Back both go through
 * closeDialog, which cancels a running verification task and reports onCancel.
 */
package com.norridor.android.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.callback.RealNameCallback;
import com.norridor.android.util.ToastUtils;

import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.callback.AuthCallback;
import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.result.RealNameResult;
import net.jallarel.quavavel.android.task.BaseTask;
import net.jallarel.quavavel.android.task.TaskStatus;

public class RealNameRegisterDialog extends ResourceDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, AuthCallback {
  private View rootView;

  private EditText nameEdit;//姓名编辑框
  private EditText idEdit;//身份证号码编辑框
  private TextView accountText;//账号
  private TextView commitButton;//提交
  private TextView skipButton;//跳过

  private RealNameCallback callback;
  private AccountInfo realNameInfo;

  /**
   * Holds the task from the last submission so that closeDialog can cancel it while it is still
   * RUNNING.
   */
  protected BaseTask verifyTask;//身份证异步任务

  /**
   * The callback and account info are kept in plain fields rather than the argument bundle. The
   * account info only drives the skip label and the account text shown in onCreateView.
   */
  public static RealNameRegisterDialog newInstance(AccountInfo accountInfo, RealNameCallback callback) {
    RealNameRegisterDialog instance = new RealNameRegisterDialog();
    instance.setCallback(callback);
    instance.setRealNameInfo(accountInfo);
    return instance;
  }

  /**
   * 提交
   */
  private void submit() {
    // A missing view gives null, which TextUtils.isEmpty treats like blank input. The checks run
    // in order (name, then ID, then format) and stop at the first failure with its own toast.
    String realName = nameEdit != null ? nameEdit.getEditableText().toString() : null;//姓名
    String idStr = idEdit != null ? idEdit.getEditableText().toString() : null;//身份证号码
    if (TextUtils.isEmpty(realName)) {
      ToastUtils.show("请输入身份证上名字~");
      return;
    }

    if (TextUtils.isEmpty(idStr)) {
      ToastUtils.show("请输入身份证号码~");
      return;
    }

    // Runs only after both fields are known to be non-empty, so isValidIdCard never receives null
    // from here.
    if (!isValidIdCard(idStr)) {
      ToastUtils.show("请输入有效身份证号码~");
      return;
    }

    // The callback is registered before the task starts, so it is already in place when the
    // verification result is delivered.
    QuavavelAuth.registerCallback(this);
    verifyTask = AccountSyncHelper.getInstance(getActivity()).submitRealName(realName, idStr);
    // Stays disabled until onRealNameResult or closeDialog re-enables it, which prevents a second
    // submission while one is pending.
    commitButton.setEnabled(false);
  }

  private void setCallback(RealNameCallback callback) {
    this.callback = callback;
  }

  private void setRealNameInfo(AccountInfo accountInfo) {
    realNameInfo = accountInfo;
  }

  private void closeDialog() {
    // Only a task still RUNNING is cancelled; a null, finished or cancelled task is left alone.
    if (verifyTask != null && verifyTask.getStatus() == TaskStatus.RUNNING) {
      verifyTask.cancel(true);
    }
    if (callback != null) {
      callback.onCancel();
    }
    commitButton.setEnabled(true);
    dismiss();
  }

  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialogfragment_realname_register, null);
  }

  @Override
  public void onRealNameResult(RealNameResult result) {
    try {
      int statusCode = result.getCode();
      String msg = result.getMessage();
      // Only code 0 counts as success. Any other code is turned into readable text by the SDK
      // status helper and shown in a toast, and the dialog stays open for another try.
      if (statusCode == 0) {
        if (callback != null) {
          callback.onSuccess();
        }
        dismissAllowingStateLoss();
      } else {
        ToastUtils.show("实名认证失败(" + QuavavelSDKStatusCode.handlerMessage(statusCode, msg) + ")");
      }
    } catch (Throwable e) {
      // Any exception while reading the result or notifying the caller is logged and shown as a
      // generic failure instead of propagating.
      Logger.e(e);
      ToastUtils.show("实名认证失败");
    }
    // Runs on both the success and failure paths, so the button is usable again whenever the
    // dialog is still showing.
    commitButton.setEnabled(true);
  }

  /**
   * The whole string must match one of three shapes: 17 digits then x or X, exactly 15 digits, or
   * exactly 18 digits. For example, seventeen digits followed by "X" passes, while 16 digits or 19
   * digits fails. No checksum or date check is made.
   */
  public boolean isValidIdCard(String value) {
    return value.matches("[0-9]{17}[xX]") || value.matches("[0-9]{15}") || value.matches("[0-9]{18}");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_realname_register_skin:
        // Skip is treated exactly like Back: any pending task is cancelled and the caller gets
        // onCancel.
        closeDialog();
        break;
      case R.id.btn_realname_register_commit:
        submit();
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = createContentView(inflater, container, savedInstanceState);

    // Outside touches cannot close the dialog. The only exits are skip, Back, or a successful
    // result, so the caller sees either onSuccess or onCancel.
    getDialog().setCanceledOnTouchOutside(false);
    getDialog().setOnKeyListener(this);

    nameEdit = (EditText) rootView.findViewById(R.id.edt_realname_register_name);
    idEdit = (EditText) rootView.findViewById(R.id.edt_realname_register_code);
    accountText = (TextView) rootView.findViewById(R.id.tv_realname_register_account);
    commitButton = (TextView) rootView.findViewById(R.id.btn_realname_register_commit);
    skipButton = (TextView) rootView.findViewById(R.id.btn_realname_register_skin);
    commitButton.setOnClickListener(this);
    skipButton.setOnClickListener(this);
    if (realNameInfo != null) {
      // Mode 1 gives the skip button the cancel-all label; any other mode uses the normal skip
      // text.
      int skipLabel = realNameInfo.getRealNameMode() == 1 ? R.string.cancel_all : R.string.text_realname_register_skip;
      skipButton.setText(skipLabel);
      accountText.setText(realNameInfo.getAccount());
    }
    return rootView;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Only the ACTION_DOWN of Back is handled and consumed. The matching ACTION_UP returns false,
    // so closeDialog runs once per press.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event
        .getAction() == KeyEvent.ACTION_DOWN) {
      closeDialog();
      return true;
    }
    return false;
  }

  @Override
  public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
