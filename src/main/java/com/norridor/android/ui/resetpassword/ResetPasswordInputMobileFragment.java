/*
 * Second step of password reset. It shows the username and a masked form of the account's mobile
 * number, then asks the user to type the full number and pick a calling code. Arguments from
 * newInstance are read in onCreate, views are bound in onViewCreated, and clicks arrive through
 * handleClick. The calling code starts as a default DataCallCode and is replaced when
 * CallingCodeDialog reports a choice through onItemClick2. When the typed number matches the
 * stored one, an SMS request is sent and a ResetPasswordResetFragment carrying username, user id,
 * mobile and calling code is passed to removeFragment.
 */
package com.norridor.android.ui.resetpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.CallingCodeDialog;
import com.norridor.android.util.StringMasker;

/**
 * 设置密码输入手机号码
 */
public class ResetPasswordInputMobileFragment extends TrackedFragment
    implements ItemClickListener<DataCallCode>, ResponseListener<JsonBaseImpl> {

  private TextView usernameText, accountText, getSmsButton;
  private EditText mobileInput, callingCodeInput;
  private String username, mobile;
  private int userId;
  private DataCallCode callingCode;

  /**
   * Bundle keys written here must match those read in onCreate; "userid" is lowercase in both
   * places.
   */
  public static ResetPasswordInputMobileFragment newInstance(String username, String mobile, int userId) {
    ResetPasswordInputMobileFragment f = new ResetPasswordInputMobileFragment();
    Bundle args = new Bundle();
    args.putString("username", username);
    args.putString("mobile", mobile);
    args.putInt("userid", userId);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A soft input mode is set while attached, and onDetach sets a different one.
    setSoftInputMode(19);
  }

  @Override
  public void onItemClick2(DataCallCode code, View view, int position) {
    // The code is stored even when the view is gone, so a later send uses the chosen code.
    callingCode = code;
    if (callingCodeInput != null){
      // Shows the country and prefix as the field's text, formatted through edt_calling_code.
      callingCodeInput.setText(getFormattedString(R.string.edt_calling_code,code.getCountry(),code.getPrefix()));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      username = arguments.getString("username");
      mobile = arguments.getString("mobile");
      userId = arguments.getInt("userid");
    }
    // This default stays until the dialog returns a choice, and SendMessageRequest and the next
    // screen receive whichever code is current.
    callingCode = new DataCallCode();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_reset_password_input_mobile, null);
  }

  @Override
  public void onDetach() {
    setSoftInputMode(48);
    super.onDetach();
  }

  @Override
  public void onError(String requestName, int status, String msg) {
    showToast(ErrorMessages.errorMessage(status, msg));
  }

  @Override
  public void onSuccess(String tag, JsonBaseImpl entity) {
    // A successful SMS request also passes a new ResetPasswordResetFragment to removeFragment,
    // built from the same fields as in handleClick.
    removeFragment(ResetPasswordResetFragment.newInstance(username, userId, mobile, callingCode));
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    setTitle(R.string.title_reset_pwd);

    usernameText = (TextView) v.findViewById(R.id.tv_reset_password_input_username);
    accountText = (TextView) v.findViewById(R.id.tv_reset_password_input_account);
    mobileInput = (EditText) v.findViewById(R.id.edt_reset_password_mobile);
    getSmsButton = (TextView) v.findViewById(R.id.btn_reset_password_getsms);

    usernameText.setText(username);
    // Only a masked form of the mobile is shown, so the user has to type it in full for the match
    // in handleClick.
    accountText.setText(StringMasker.maskString(mobile));
    getSmsButton.setOnClickListener(this);
    callingCodeInput = (EditText) v.findViewById(R.id.edt_reset_password_call_code);
    // Clicks on the calling-code field reach handleClick, which opens CallingCodeDialog.
    callingCodeInput.setOnClickListener(this);
  }

  @Override
  protected String getPageName() {
    return getStringSafe(R.string.tag_reset_pwd);
  }

  @Override
  protected boolean handleClick(View v) {
    switch (v.getId()) {
      case R.id.btn_reset_password_getsms:
        // The input is trimmed before comparing, so " 12345 " matches a stored "12345", but any
        // other difference, such as an added prefix, fails.
        String mobileText = mobileInput.getText().toString().trim();
        reportPageEvent(R.string.label_reset_pwd_get_sms_code);
        // This is an exact string match against the mobile passed to newInstance; a null stored
        // mobile never matches, because equals(null) is false.
        if (mobileText.equals(mobile)) {
          // This fragment is the listener, so the request's outcome arrives in onSuccess or
          // onError.
          new SendMessageRequest(getActivity(), userId, null, mobileText, Constants.SMS_TYPE_RESET_PASSWORD,
              callingCode, this).execute();
          removeFragment(ResetPasswordResetFragment.newInstance(username, userId, mobile, callingCode));
        } else {
          showToast(getStringSafe(R.string.input_right_mobile));
          // A mismatch clears the field so the user has to retype the number.
          mobileInput.setText("");
        }
        break;
      case R.id.edt_reset_password_call_code:
        // The dialog gets this fragment as its listener, so the selected code comes back through
        // onItemClick2.
        CallingCodeDialog.newInstance(this).show(getChildFragmentManager(), "call_code");
        break;
      default:
        return super.handleClick(v);
    }
    return true;
  }
}
