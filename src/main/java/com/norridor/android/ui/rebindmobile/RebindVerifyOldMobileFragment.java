/*
 * Verification step for the old mobile. It shows the number and calling code handed over as locked
 * fields, runs a resend countdown, fills the code field from SmsCodeReceiver when an SMS arrives,
 * and posts the typed code with BaseApiRequest under the tag "rebind_old_verify". Responses come
 * back through onSuccess and onError and are told apart by tag; a passed check opens
 * RebindNewMobileFragment. The timer is built in onCreate and must exist before startCountDown
 * runs in onViewCreated. isCounting, set by startCountDown and cleared by resetGetCodeButton,
 * makes back presses ask for confirmation. The SMS receiver is registered with each new view and
 * unregistered when that view is destroyed.
 */
package com.norridor.android.ui.rebindmobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.receiver.SmsCodeReceiver;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.util.StringMasker;

import java.util.HashMap;
import java.util.Map;

public class RebindVerifyOldMobileFragment extends TrackedFragment implements BackPressHandler,
        ResponseListener<JsonBaseImpl>, SmsCodeReceiver.SmsCodeListener {
    private String userName;
    private int userId;
    private String sessionId;
    private String mobile;
    private EditText codeEdit;
    private EditText mobileEdit;
    private TextView verifyButton;
    private TextView resendButton;

    /**
     * Built once in onCreate, with a length chosen from the calling code prefix.
     */
    private CountDownTimer countDownTimer;
    private DataCallCode callingCode;
    /**
     * True from startCountDown until resetGetCodeButton; while it is true, a back press opens the
     * confirm dialog instead of leaving.
     */
    private boolean isCounting;
    /**
     * Created in onCreate with this fragment as its listener; registered in onViewCreated and
     * unregistered in onDestroyView.
     */
    private SmsCodeReceiver smsReceiver;

    public RebindVerifyOldMobileFragment() {
    }

    /**
     * The calling code travels as a Serializable so onCreate can read it back; keys must match the
     * ones onCreate reads.
     */
    public static RebindVerifyOldMobileFragment newInstance(String userName, String sessionId, String mobile,
            int userId, DataCallCode callingCode) {
        RebindVerifyOldMobileFragment fragment = new RebindVerifyOldMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", userName);
        bundle.putString("sessionId", sessionId);
        bundle.putString("mobile", mobile);
        bundle.putInt("userId", userId);
        bundle.putSerializable("callingCode", callingCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the form fields of the verify request. userId becomes a decimal string, for example
     * 1024 gives "1024", and the calling code is sent as its prefix only, for example "86".
     */
    private Map<String, String> buildVerifyParams(int userId, String sessionId, String mobile,
            String code, DataCallCode callingCode) {
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("userId", Integer.toString(userId));
        params.put("sessionId", sessionId);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("callingCode", callingCode.getPrefix());
        return params;
    }

    /**
     * Greys out and disables the resend button before the timer starts; the timer's ticks then
     * overwrite its text.
     */
    private void startCountDown() {
        resendButton.setBackgroundResource(R.drawable.selector_btn_grey_reverse);
        resendButton.setEnabled(false);
        // countDownTimer is set in onCreate; without it the button stays disabled and isCounting
        // is not set.
        if (countDownTimer != null) {
            countDownTimer.start();
            isCounting = true;
        }
    }

    /**
     * Runs from the timer's onFinish: restores the blue style, the resend label and clicking, and
     * clears isCounting so that back presses leave directly.
     */
    private void resetGetCodeButton() {
        resendButton.setBackgroundResource(R.drawable.selector_btn_blue_reverse);
        resendButton.setText(R.string.modify_mobile_regetcode2);
        resendButton.setEnabled(true);
        isCounting = false;
    }

    private void showBackNoticeDialog() {
        // 返回提示
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.dialog_confirm_title),
                getString(R.string.dialog_msg_back_notice),
                getString(R.string.dialog_confirm_cancel),
                getString(R.string.dialog_confirm_confirm));

        // Cancelling only closes the dialog; confirming leaves the screen even while the countdown
        // is still running.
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

    @Override
    public void onCodeReceived(String code) {
        // Fills the field from the received SMS but does not submit it; the user still taps
        // verify.
        if (codeEdit != null) {
            codeEdit.setText(code);
        }
    }

    @Override
    public void onError(String tag, int errorCode, String errorMessage) {
        // Error code 600 leaves the screen with a re-login toast; any other code shows the text
        // ErrorMessages builds.
        if (errorCode == 600) {
            navigateBack();
            showFormattedToast(R.string.please_login_again);
        } else {
            showToast(ErrorMessages.errorMessage(errorCode, errorMessage));
        }
        // Re-enables the verify button, which handleClick disabled before sending.
        if (verifyButton != null) {
            verifyButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(String tag, JsonBaseImpl result) {
        // Responses are told apart by tag: "get_message" is treated as a resent code, and
        // "rebind_old_verify" as a passed check that moves on to entering the new number.
        if ("get_message".equals(tag)) {
            showToast(getStringSafe(R.string.code_sended));
        } else if ("rebind_old_verify".equals(tag)) {
            // Only the old mobile is forwarded; the calling code is not passed on, so the next
            // step starts from its own empty DataCallCode.
            removeFragment(RebindNewMobileFragment.newInstance(userName, sessionId, mobile, userId));
        }
        if (verifyButton != null) {
            verifyButton.setEnabled(true);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_rebind_mobile);
    }

    @Override
    public boolean onBackPressed() {
        // While the countdown runs, a back press is consumed and the user must confirm; returning
        // false lets normal back handling proceed.
        if (isCounting) {
            showBackNoticeDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with setSoftInputMode(48) in onDetach.
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userName = args.getString("username");
            userId = args.getInt("userId");
            sessionId = args.getString("sessionId");
            mobile = args.getString("mobile");
            callingCode = (DataCallCode) args.getSerializable("callingCode");
        }

        int cdTime;
        // The countdown length depends on the prefix: "86" picks SMS_COUNTDOWN_CHINA and any other
        // prefix picks SMS_COUNTDOWN_OTHER. callingCode must have come from the arguments, because
        // it is read here without a null check.
        if ("86".equals(callingCode.getPrefix())) {
            cdTime = Constants.SMS_COUNTDOWN_CHINA;
        } else {
            cdTime = Constants.SMS_COUNTDOWN_OTHER;
        }

        // Ticks every COUNTDOWN_INTERVAL milliseconds until cdTime milliseconds have passed.
        countDownTimer = new CountDownTimer(cdTime, Constants.COUNTDOWN_INTERVAL) {

            @Override
            public void onFinish() {
                if (resendButton != null) {
                    // Shows zero seconds before resetGetCodeButton replaces the text with the
                    // resend label.
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode, 0));
                }
                resetGetCodeButton();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (resendButton != null) {
                    // Whole seconds left, by integer division: for example, 59800 ms shows 59.
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode,
                            millisUntilFinished / 1000));
                }

            }
        };
        smsReceiver = new SmsCodeReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rebind_verify_old_mobile, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops pending ticks so the timer's callbacks do not keep running after the fragment
            // is destroyed.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onViewCreated, so each view lifetime holds one
        // registration.
        SmsCodeReceiver.unregisterSmsReceiver(getActivity(), smsReceiver);
    }

    @Override
    public void onDetach() {
        setSoftInputMode(48);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.rebind_mobile);
        // Registered anew each time a view is created, matching the unregister call in
        // onDestroyView.
        SmsCodeReceiver.registerSmsReceiver(getActivity(), smsReceiver);
        TextView userNameTv = (TextView) view.findViewById(R.id.tv_rebind_mobile_old_verify_account);
        userNameTv.setText(userName);

        TextView mobileTv = (TextView) view.findViewById(R.id.tv_rebind_mobile_old_mobile);
        mobileTv.setText(StringMasker.maskString(mobile));

        Spanned spanned = Html.fromHtml(getStringSafe(R.string.rebind_mobile_notice1));
        TextView notice1Tv = (TextView) view.findViewById(R.id.tv_rebind_mobile_noticetext);
        notice1Tv.setText(spanned);

        mobileEdit = (EditText) view.findViewById(R.id.edt_rebind_mobile_current_mobile);
        mobileEdit.setHint(R.string.input_original_mobile);

        EditText callingCodeEdit = (EditText) view.findViewById(R.id.edt_rebind_mobile_calling_code);
        // The number and calling code from the previous step are shown but locked, so the resend
        // check in handleClick compares the handed-over number with itself.
        mobileEdit.setText(mobile);
        mobileEdit.setEnabled(false);
        callingCodeEdit.setText(getFormattedString(R.string.edt_calling_code,
                callingCode.getCountry(), callingCode.getPrefix()));
        callingCodeEdit.setEnabled(false);

        codeEdit = (EditText) view.findViewById(R.id.edt_captcha);
        resendButton = (TextView) view.findViewById(R.id.btn_captcha_resend);
        verifyButton = (TextView) view.findViewById(R.id.btn_rebind_mobile_old_verify);
        resendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        // The previous screen already sent the first SMS, so the countdown starts at once and the
        // toast confirms that send.
        startCountDown();
        showToast(getStringSafe(R.string.code_sended));
    }

    @Override
    protected boolean handleClick(View view) {
        // Both fields are read on every click, before the switch picks a branch.
        String mobileInput = mobileEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_rebind_mobile_old_verify:
                // Only a code that is empty after trimming is rejected here; otherwise verify
                // stays disabled until a response arrives.
                if (!TextUtils.isEmpty(code)) {
                    verifyButton.setEnabled(false);
                    Map<String, String> params = buildVerifyParams(userId, sessionId, mobileInput, code,
                            callingCode);
                    // Tagged "rebind_old_verify" so that onSuccess can tell this response apart
                    // from a resend.
                    BaseApiRequest<JsonBaseImpl> verifyRequest = new BaseApiRequest<JsonBaseImpl>(
                            "rebind_old_verify", getActivity(), JsonBaseImpl.class,
                            "https://api.host.example/user/nativeVerifyMobile/", params, this);
                    verifyRequest.execute();
                } else {
                    showToast(getStringSafe(R.string.code_cannot_blank));
                }
                return true;
            case R.id.btn_captcha_resend:
                // Restarts the countdown before asking for another SMS of the old-mobile type.
                if (mobileInput.equals(mobile)) {
                    startCountDown();
                    new SendMessageRequest(getActivity(), userId, sessionId, mobileInput,
                            Constants.SMS_TYPE_VERIFY_OLD_MOBILE, callingCode, this).execute();
                } else {
                    showToast(getStringSafe(R.string.mobile_not_match));
                }
                return true;
            default:
                return super.handleClick(view);

        }
    }
}
