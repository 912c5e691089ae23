/*
 * Third step of password reset: the user enters the SMS code and a new password, and both are
 * posted to the reset endpoint. A CountDownTimer built in onCreate locks the resend button until
 * it finishes, and countingDown tracks it so that onBackPressed asks for confirmation while the
 * timer runs. An SmsCodeReceiver registered in onViewCreated and unregistered in onDestroyView
 * fills the code field when a message arrives. The resend request ("get_message") and the reset
 * request ("reset_pwd") both report to onSuccess and onError, which tell them apart by request
 * name and re-enable the confirm button. A successful reset passes a ResetPasswordResultFragment
 * with code 0 to removeFragment.
 */
package com.norridor.android.ui.resetpassword;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.receiver.SmsCodeReceiver;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.widget.EditTextPwd;
import com.norridor.android.util.ToastUtils;
import com.norridor.android.util.StringMasker;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码重置密码
 */
public class ResetPasswordResetFragment extends TrackedFragment
    implements BackPressHandler, ResponseListener<JsonBaseImpl>, SmsCodeReceiver.SmsCodeListener {
  /**
   * Created once in onCreate, so the same receiver object is registered and unregistered each time
   * the view is recreated.
   */
  private SmsCodeReceiver smsReceiver;
  private TextView usernameText, accountText, resendButton, confirmButton;
  private EditText smsCodeInput;
  private EditTextPwd passwordInput;
  private String username, mobile;
  private DataCallCode callingCode;
  private int userId;
  private CountDownTimer countDownTimer;
  /**
   * True from startCountdown until the timer's onFinish calls enableResend; onBackPressed reads
   * it.
   */
  private boolean countingDown;

  /**
   * The username key is "user name" with a space, matching onCreate; the calling code is stored as
   * a Serializable and cast back there.
   */
  public static ResetPasswordResetFragment newInstance(String username, int userId, String mobile, DataCallCode code) {
    ResetPasswordResetFragment f = new ResetPasswordResetFragment();
    Bundle args = new Bundle();
    args.putString("user name", username);
    args.putString("mobile", mobile);
    args.putInt("userid", userId);
    args.putSerializable("callingCode", code);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCodeReceived(String codes) {
    //收到短信回调
    if (smsCodeInput != null) {
      // Replaces whatever the user has already typed with the received code.
      smsCodeInput.setText(codes);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    setSoftInputMode(19);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      username = arguments.getString("user name");
      mobile = arguments.getString("mobile");
      userId = arguments.getInt("userid");
      // callingCode has to be supplied through newInstance, because its prefix is read right below
      // to choose the countdown length.
      callingCode = (DataCallCode) arguments.getSerializable("callingCode");
    }
    /* +86号码与其他地区使用不同的倒计时长 */
    //noinspection ConstantConditions
    int maxMillisec = "86".equals(callingCode.getPrefix()) ? Constants.SMS_COUNTDOWN_CHINA
        : Constants.SMS_COUNTDOWN_OTHER;
    // Counts down from maxMillisec in steps of COUNTDOWN_INTERVAL. A prefix of exactly "86" picks
    // SMS_COUNTDOWN_CHINA, and any other prefix, including null, picks SMS_COUNTDOWN_OTHER.
    countDownTimer = new CountDownTimer(maxMillisec, Constants.COUNTDOWN_INTERVAL) {
      @Override
      public void onFinish() {
        if (resendButton != null) {
          // enableResend works on resendButton, so it runs only once the button is bound.
          enableResend();
        }
      }

      @Override
      public void onTick(long millisUntilFinished) {
        if (resendButton != null) {
          // Shows the remaining whole intervals: with an interval of 1000 ms and 45500 ms left,
          // integer division gives 45.
          resendButton.setText(
              getFormattedString(R.string.modify_mobile_regetcode, millisUntilFinished / Constants.COUNTDOWN_INTERVAL));
        }
      }
    };
    // This fragment is the listener, so received codes go to onCodeReceived.
    smsReceiver = new SmsCodeReceiver(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_reset_password_reset, null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (countDownTimer != null) {
      // The timer is cancelled on destroy so no tick or finish callback runs for a destroyed
      // fragment.
      countDownTimer.cancel();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in onViewCreated.
    SmsCodeReceiver.unregisterSmsReceiver(getActivity(), smsReceiver);
  }

  @Override
  public void onDetach() {
    setSoftInputMode(48);
    super.onDetach();
  }

  @Override
  public void onError(String requestName, int status, String msg) {
    // The request name chooses the message, and resend failures always show the generic server
    // message.
    if ("get_message".equals(requestName)) {
      showToast(ErrorMessages.errorMessage(status, msg));
    } else if ("reset_pwd".equals(requestName)) {
      // A wrong SMS code gets its own toast; every other reset failure falls back to
      // ErrorMessages.
      if (Constants.STATUS_SMS_CODE_ERROR == status) {
        showToast(getStringSafe(R.string.code_error));
      } else {
        showToast(ErrorMessages.errorMessage(status, msg));
      }
    }
    if (confirmButton != null) {
      // Re-enabled for either request, which undoes the disable done before a reset is submitted.
      confirmButton.setEnabled(true);
    }
  }

  @Override
  public void onSuccess(String name, JsonBaseImpl entity) {
    if ("get_message".equals(name)) {
      showFormattedToast(R.string.sms_already_send);
    } else if ("reset_pwd".equals(name)) {
      // Code 0 makes the result screen show success.
      removeFragment(ResetPasswordResultFragment.newInstance(0, username));
    }
    if (confirmButton != null) {
      confirmButton.setEnabled(true);
    }
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    setTitle(R.string.title_reset_pwd);
    // Registered for each view and unregistered in onDestroyView.
    SmsCodeReceiver.registerSmsReceiver(getActivity(), smsReceiver);

    usernameText = (TextView) v.findViewById(R.id.tv_reset_password_reset_username);
    accountText = (TextView) v.findViewById(R.id.tv_reset_password_reset_account);
    smsCodeInput = (EditText) v.findViewById(R.id.edt_reset_password_reset_smscode);
    smsCodeInput = (EditText) v.findViewById(R.id.edt_reset_password_reset_smscode);
    passwordInput = (EditTextPwd) v.findViewById(R.id.edt_reset_password_reset_password);
    resendButton = (TextView) v.findViewById(R.id.btn_reset_password_reset_resend);
    confirmButton = (TextView) v.findViewById(R.id.btn_reset_password_reset_confirm);

    usernameText.setText(username);
    accountText.setText(StringMasker.maskString(mobile));

    // Only confirm is wired here; enableResend attaches the resend listener once the first
    // countdown finishes, so resend cannot fire during it.
    confirmButton.setOnClickListener(this);
    // The lock starts at once because the SMS was already requested on the previous screen.
    startCountdown();
    showToast(getStringSafe(R.string.code_sended));
  }

  @Override
  public boolean onBackPressed() {
    //拦截返回键
    if (countingDown) {
      // While the countdown runs, back is consumed and the dialog decides what happens; returning
      // false lets the host handle back normally.
      showBackConfirm();
      return true;
    }
    return false;
  }

  @Override
  protected String getPageName() {
    return getStringSafe(R.string.tag_reset_pwd);
  }

  @Override
  protected boolean handleClick(View v) {
    switch (v.getId()) {
      case R.id.btn_reset_password_reset_resend:
        reportPageEvent(R.string.label_reset_pwd_reget_sms_code);
        // The timer restarts from its full duration and the button is locked before the request
        // goes out.
        startCountdown();
        new SendMessageRequest(getActivity(), userId, null, mobile, Constants.SMS_TYPE_RESET_PASSWORD, callingCode,
            this).execute();
        break;
      case R.id.btn_reset_password_reset_confirm:
        reportPageEvent(R.string.label_reset_pwd_confirm);
        String code = smsCodeInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Because of short-circuit evaluation, an empty code stops here, so the password is not
        // checked and no password toast appears.
        if (validateSmsCode(code) && validatePassword(password)) {
          // Stays disabled until onError or onSuccess, to prevent double submission.
          confirmButton.setEnabled(false);
          // The parameters combine the values passed to newInstance with the two inputs.
          Map<String, String> params = buildResetParams(userId, code, password, mobile, callingCode);
          new BaseApiRequest<>("reset_pwd", getActivity(), JsonBaseImpl.class,
              "https://api.app.example/user/nativeResetPassword/", params, this).execute();
        }
        break;
      default:
        return super.handleClick(v);
    }
    return true;
  }

  private Map<String, String> buildResetParams(int userId, String smsCode, String newPassword, String mobile,
      DataCallCode code) {
    // The initial capacity of 5 matches the five entries put below.
    Map<String, String> params = new HashMap<>(5);
    params.put("userId", Integer.toString(userId));
    params.put("code", smsCode);
    params.put("password", newPassword);
    params.put("mobile", mobile);
    // Only the prefix of the calling code is sent.
    params.put("callingCode", code.getPrefix());
    return params;
  }

  /**
   * 按钮恢复到可重发状态
   */
  private void enableResend() {
    resendButton.setEnabled(true);
    resendButton.setBackgroundResource(R.drawable.selector_btn_blue_reverse);
    resendButton.setOnClickListener(this);
    resendButton.setText(R.string.modify_mobile_regetcode2);
    // Clearing countingDown lets back presses pass through again.
    countingDown = false;
  }

  /**
   * 输入的短信验证码是否合法
   *
   * @param code 输入的验证码
   * @return 合法返回true
   */
  private boolean validateSmsCode(String code) {
    boolean validate = true;
    // TextUtils.isEmpty treats both null and "" as empty, so a code made only of spaces passes.
    if (TextUtils.isEmpty(code)) {
      ToastUtils.show(getStringSafe(R.string.code_cannot_blank));
      validate = false;
    }
    return validate;
  }

  /**
   * 开始重发短信倒计时
   */
  private void startCountdown() {
    resendButton.setEnabled(false);
    if (resendButton != null) {
      resendButton.setBackgroundResource(R.drawable.selector_btn_grey_reverse);
      // countingDown is set once the timer is started, and onFinish clears it again.
      countDownTimer.start();
      countingDown = true;
    }
  }

  /**
   * 输入的密码是否合法
   *
   * @param password 输入的新密码
   * @return 合法返回true
   */
  private boolean validatePassword(String password) {
    // Starts as false, so each failing branch returns false after its toast.
    boolean validate = false;
    if (TextUtils.isEmpty(password)) {
      ToastUtils.show(getStringSafe(R.string.password_cannot_blank));
    } else if (password.length() < 6 || password.length() > 32) {
      ToastUtils.show(getStringSafe(R.string.password_length_not_right));
    } else {
      for (char c : password.toCharArray()) {
        // Accepts only printable ASCII from '!' to '~'; space, control characters and any
        // non-ASCII char fail, so "abc 123" is rejected at the space.
        if (c <= ' ' || c > '~') {
          ToastUtils.show(getStringSafe(R.string.psw_error));
          return false;
        }
      }
      validate = true;
    }
    return validate;
  }

  private void showBackConfirm() {
		/* 提示是否确认返回 */
    ConfirmDialog dialog = ConfirmDialog
        .newInstance(getStringSafe(R.string.dialog_confirm_title),
            getStringSafe(R.string.dialog_msg_back_notice),
            getStringSafe(R.string.dialog_confirm_cancel), getStringSafe(R.string.dialog_confirm_confirm)
        );
    // A negative click does nothing and leaves the user here; a positive click leaves through
    // navigateBack even though the countdown is still running.
    dialog.setListener(new ConfirmDialog.ConfirmListener() {
      @Override
      public void onNegativeClick() {

      }

      @Override
      public void onPositiveClick() {
        navigateBack();
      }
    });
    dialog.show(getChildFragmentManager(), "back_notice");
  }
}
