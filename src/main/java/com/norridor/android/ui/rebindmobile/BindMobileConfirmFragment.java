/*
 * Second step of binding a mobile number: it shows the account and the number from the previous
 * step read-only, runs a resend countdown, and submits the typed verification code to the bind
 * endpoint. onCreate unpacks the arguments and builds the countdown timer and the SMS receiver.
 * onViewCreated registers the receiver, wires the views and starts the countdown, so Resend is
 * locked as soon as the screen appears. handleClick drives both resending and submitting, and both
 * requests report back to this fragment through ResponseListener. While counting is true, the back
 * key is intercepted by a confirmation dialog.
 */
package com.norridor.android.ui.rebindmobile;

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
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.receiver.SmsCodeReceiver;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;

import net.melvono.common.util.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class BindMobileConfirmFragment extends TrackedFragment implements BackPressHandler, ResponseListener<JsonBaseImpl>, SmsCodeReceiver.SmsCodeListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key or the field stays null or zero.
     */
    private static final String ARG_USERNAME = "username";
    private static final String ARG_SESSION_ID = "sessionId";
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_MOBILE = "mobile";
    private static final String ARG_CALLING_CODE = "callingCode";
    private String username;
    private int userId;
    private String sessionId;
    private String mobile;
    private DataCallCode callingCode;

    /**
     * Trimmed content of the mobile field, refreshed on every click and reused by onSuccess to
     * build the result screen.
     */
    private String inputMobile;
    private EditText mobileEdit;
    private EditText captchaEdit;
    private TextView resendButton;
    private TextView confirmButton;

    /**
     * Created once in onCreate and cancelled in onDestroy; counting mirrors whether it is running
     * so onBackPressed can tell.
     */
    private CountDownTimer countDownTimer;
    private boolean counting;

    /**
     * Writes a received code into the captcha field; it is registered in onViewCreated and
     * unregistered in onDestroyView, so it lives as long as the view.
     */
    private SmsCodeReceiver smsReceiver;

    /**
     * Packs every input into the arguments Bundle so the values survive fragment recreation;
     * callingCode is stored as a Serializable and cast back in onCreate.
     */
    public static BindMobileConfirmFragment newInstance(String username, String sessionId, int userId, String mobile, DataCallCode callingCode) {
        BindMobileConfirmFragment fragment = new BindMobileConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_SESSION_ID, sessionId);
        args.putInt(ARG_USER_ID, userId);
        args.putString(ARG_MOBILE, mobile);
        args.putSerializable(ARG_CALLING_CODE, callingCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the five request parameters for the bind call. The callingCode entry comes from the
     * field rather than a parameter, so it is the same prefix that SendMessageRequest receives on
     * resend.
     */
    private Map<String, String> buildBindParams(int userId, String sessionId, String mobile, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(userId));
        params.put("sessionId", sessionId);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("callingCode", callingCode.getPrefix());
        return params;
    }

    /**
     * Greys out and disables Resend before starting the timer; counting is raised only when the
     * timer exists, since the timer is built in onCreate.
     */
    private void startCountDown() {
        resendButton.setBackgroundResource(R.drawable.selector_btn_grey_reverse);
        resendButton.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.start();
            counting = true;
        }
    }

    /**
     * Called from the timer's onFinish. It restores the blue style, swaps the label to the
     * re-request text and re-enables Resend, then clears counting so back presses are no longer
     * intercepted.
     */
    private void onCountDownFinished() {
        resendButton.setBackgroundResource(R.drawable.selector_btn_blue_reverse);
        resendButton.setText(R.string.modify_mobile_regetcode2);
        resendButton.setEnabled(true);

        counting = false;
    }

    @Override
    public void onCodeReceived(String code) {
        if (captchaEdit != null) {
            captchaEdit.setText(code);
        }
    }

    /**
     * A positive click leaves through navigateBack; a negative click does nothing, so the dialog
     * just closes and the countdown keeps running.
     */
    private void showBackNoticeDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(getStringSafe(R.string.dialog_confirm_title),
                getStringSafe(R.string.dialog_msg_back_notice),
                getStringSafe(R.string.dialog_confirm_cancel),
                getStringSafe(R.string.dialog_confirm_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositiveClick() {
                navigateBack();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show(getChildFragmentManager(), "back_notice");
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_bind_mobile);
    }

    @Override
    protected boolean handleClick(View view) {
        // Both fields are read before the switch, so inputMobile is current for whichever button
        // was tapped, including the resend request.
        boolean consumed = true;
        inputMobile = mobileEdit.getText().toString().trim();
        String code = captchaEdit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_captcha_resend:
                // The countdown starts before the request is sent, so Resend stays disabled even
                // if sending fails; onError does not restore it.
                startCountDown();
                new SendMessageRequest(getActivity(), userId, sessionId, inputMobile, Constants.MESSAGE_TYPE_BIND, this.callingCode, this).execute();
                break;
            case R.id.btn_bind_mobile_confirm_button:
                // A code that is empty after trimming is rejected here with a toast, and no
                // request is made.
                if (TextUtils.isEmpty(code)) {
                    showToast(getStringSafe(R.string.code_cannot_blank));
                } else {
                    // Disabled to block double submits; onSuccess and onError both re-enable it.
                    confirmButton.setEnabled(false);
                    Map<String, String> params = buildBindParams(userId, sessionId, inputMobile, code);
                    // "get_bind" is the request id that onSuccess matches to open the result
                    // screen.
                    new BaseApiRequest<>("get_bind", getActivity(), JsonBaseImpl.class, "https://api.service.example/user/nativeBindMobile/", params, this).execute();
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                break;
            default:
                consumed = super.handleClick(view);
                break;
        }
        return consumed;
    }

    @Override
    public void onSuccess(String reqId, JsonBaseImpl result) {
        // Responses tagged "get_message" only toast that a code was sent, while "get_bind"
        // replaces this screen with the result fragment, passing the number from the last click.
        // Any other id only re-enables the button.
        if ("get_message".equals(reqId)) {
            showToast(getStringSafe(R.string.code_sended));
        } else if ("get_bind".equals(reqId)) {
            removeFragment(BindMobileResultFragment.newInstance(username, inputMobile));
        }
        // The null check covers a response that arrives after the view has been torn down.
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onError(String reqId, int code, String msg) {
        // Error code 600 sends the user back and asks them to log in again; every other code is
        // turned into text by ErrorMessages.
        if (code == 600) {
            navigateBack();
            showFormattedToast(R.string.please_login_again);
        } else {
            showToast(ErrorMessages.errorMessage(code, msg));
        }

        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the host perform its normal back handling; returning true leaves
        // the decision to the dialog.
        boolean consumed = false;
        if (counting) {
            consumed = true;
            showBackNoticeDialog();
        }
        return consumed;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with setSoftInputMode(48) in onDetach, which resets the mode when this fragment
        // leaves.
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            username = args.getString(ARG_USERNAME);
            userId = args.getInt(ARG_USER_ID);
            sessionId = args.getString(ARG_SESSION_ID);
            mobile = args.getString(ARG_MOBILE);
            callingCode = (DataCallCode) args.getSerializable(ARG_CALLING_CODE);
        }

        // numbers with the 86 prefix use their own countdown length
        int totalTime = "86".equals(callingCode.getPrefix()) ? Constants.SMS_COUNTDOWN_CHINA : Constants.SMS_COUNTDOWN_OTHER;
        // Counts down from totalTime in COUNTDOWN_INTERVAL steps. The label shows whole seconds
        // left because the division truncates: 59,999 ms remaining shows 59.
        countDownTimer = new CountDownTimer(totalTime, Constants.COUNTDOWN_INTERVAL) {

            public void onTick(long millisUntilFinished) {
                if (resendButton != null) {
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode, millisUntilFinished / 1000));
                }
            }

            // The label is first set to 0 seconds, then onCountDownFinished replaces it with the
            // re-request text.
            public void onFinish() {
                if (resendButton != null) {
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode, 0));
                }
                onCountDownFinished();
            }
        };

        smsReceiver = new SmsCodeReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile_confirm, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops pending callbacks so onTick and onFinish do not touch the fragment after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Mirrors the registration in onViewCreated, once per view.
        SmsCodeReceiver.unregisterSmsReceiver(getActivity(), smsReceiver);
    }

    @Override
    public void onDetach() {
        setSoftInputMode(48);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Registration is per view: a view recreated from the back stack registers again after
        // onDestroyView unregistered it.
        SmsCodeReceiver.registerSmsReceiver(getActivity(), smsReceiver);

        setTitle(R.string.verify_mobile);

        TextView accountText = (TextView) v.findViewById(R.id.tv_bind_mobile_confirm_account);
        accountText.setText(username);

        mobileEdit = (EditText) v.findViewById(R.id.edt_bind_mobile_input_mobile);
        mobileEdit.setText(mobile);
        // The number comes from the previous step and cannot be edited here; changing it means
        // going back.
        mobileEdit.setEnabled(false);
        captchaEdit = (EditText) v.findViewById(R.id.edt_captcha);
        resendButton = (TextView) v.findViewById(R.id.btn_captcha_resend);
        confirmButton = (TextView) v.findViewById(R.id.btn_bind_mobile_confirm_button);
        EditText callCodeEdit = (EditText) v.findViewById(R.id.edt_bind_mobile_call_code);
        // Guarded in case the layout has no such field; when the field is present it shows the
        // country and prefix of the calling-code argument.
        if (callCodeEdit != null) {
            callCodeEdit.setText(getFormattedString(R.string.edt_calling_code, callingCode.getCountry(), callingCode.getPrefix()));
        }

        // The default prefix gets the voice-code hint and any other prefix gets the SMS-code hint,
        // matching the button label chosen in the get-code step.
        String hintText = DataCallCode.DEFAULT_PREFIX.equals(callingCode.getPrefix()) ? getStringSafe(R.string.input_voice_code) : getString(R.string.input_sms_code);
        if (captchaEdit != null) {
            captchaEdit.setHint(hintText);
        }

        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Starts the countdown immediately, because the previous screen only opens this one after
        // its code request succeeded.
        startCountDown();
    }
}
