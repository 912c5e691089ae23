/*
 * First step of password reset: it reads a username and looks up the account with
 * FetchUserInfoTask, whose result comes back to onResult. The next button is disabled while the
 * lookup runs and re-enabled on any result. An account with a mobile number goes on to
 * ResetPasswordInputMobileFragment, and one without goes to ResetPasswordResultFragment in its
 * failure state.
 */
package com.norridor.android.ui.resetpassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.task.FetchUserInfoTask;
import com.norridor.android.ui.base.TrackedFragment;

/**
 * 设置密码入口
 */
public class ResetPasswordUsernameFragment extends TrackedFragment
    implements FetchUserInfoTask.UserInfoCallback {

  private EditText usernameInput;
  private TextView nextButton;
  /**
   * Set at click time and read in onResult, so it names the account that was looked up.
   */
  private String username;

  public static ResetPasswordUsernameFragment newInstance() {
    return new ResetPasswordUsernameFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_reset_password_input_usename, null);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    setTitle(R.string.title_reset_pwd);

    usernameInput = (EditText) v.findViewById(R.id.edt_reset_password_username);
    nextButton = (TextView) v.findViewById(R.id.btn_reset_password_next);
    nextButton.setOnClickListener(this);
  }

  @Override
  public void onResult(FetchUserInfoTask.UserInfoResult result) {
    // Re-enabled before any checks, so a null result also leaves the button usable.
    nextButton.setEnabled(true);
    if (result != null) {
      int code = result.getCode();
      if (code == 0) {
        FetchUserInfoTask.UserInfo userInfo = result.getData();
        String mobile = userInfo.getMobile();
        int userId = userInfo.getUserId();
        if (mobile != null) {
          removeFragment(ResetPasswordInputMobileFragment.newInstance(username, mobile, userId));
        } else {
          // code is 0 here, so code + 1 passes 1, which the result screen treats as failure.
          removeFragment(ResetPasswordResultFragment.newInstance(code + 1, username));
        }
      } else {
        // Every nonzero code is reported as an unknown username.
        showToast(getStringSafe(R.string.username_donot_exist));
      }
    }
  }

  @Override
  protected String getPageName() {
    return getStringSafe(R.string.tag_reset_pwd);
  }

  @Override
  protected boolean handleClick(View v) {
    switch (v.getId()) {
      case R.id.btn_reset_password_next:
        reportPageEvent(R.string.label_reset_pwd_next);
        username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
          showToast(getStringSafe(R.string.username_cannot_be_blank));
        } else {
          net.youmi.android.libs.common.task.TaskExecutor.execute(new FetchUserInfoTask(getActivity(), username, this));
          // Disabled after submitting, so repeated taps start no second lookup before onResult.
          nextButton.setEnabled(false);
        }
        break;
      default:
        return super.handleClick(v);
    }
    return true;
  }
}
