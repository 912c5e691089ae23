/*
 * Second step of changing an already bound mobile number: it shows the account, the masked old
 * number, a notice and the new number read-only, then submits the typed verification code to the
 * rebind endpoint. onCreate unpacks the arguments and builds the countdown timer and SMS receiver.
 * onViewCreated registers the receiver, wires the views, starts the countdown and toasts that a
 * code was sent. handleClick drives resending and submission, and both requests report to this
 * fragment. While the countdown runs, back presses go through a confirmation dialog; on success
 * the shared BindMobileResultFragment is shown.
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
import com.norridor.android.receiver.SmsCodeReceiver;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.util.StringMasker;

import net.melvono.common.util.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class RebindMobileConfirmFragment extends TrackedFragment implements BackPressHandler, ResponseListener<JsonBaseImpl>, SmsCodeReceiver.SmsCodeListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must agree.
     */
    private static final String ARG_USERNAME = "username";
    private static final String ARG_SESSION_ID = "sessionId";
    private static final String ARG_MOBILE = "mobile";
    private static final String ARG_MOBILE_OLD = "old_mobile";
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_CALLING_CODE = "callingCode";
    private String username;
    private String sessionId;
    private String mobile;
    private int userId;
    /**
     * Only displayed, masked, in onViewCreated; it is not sent with the rebind request.
     */
    private String oldMobile;
    /**
     * Trimmed text of the new-number field from the latest click; onSuccess passes it to the
     * result screen.
     */
    private String inputMobile;
    private DataCallCode callingCode;

    private EditText mobileEdit;
    private TextView confirmButton;
    private EditText captchaEdit;
    private TextView resendButton;

    /**
     * Built in onCreate and cancelled in onDestroy; counting tracks whether it is running so
     * onBackPressed knows when to ask.
     */
    private CountDownTimer countDownTimer;
    private boolean counting;
    private SmsCodeReceiver smsReceiver;

    /**
     * Watch the argument order: mobile is the new number and comes before userId, with oldMobile
     * after it.
     */
    public static RebindMobileConfirmFragment newInstance(String username, String sessionId, String mobile, int userId, String oldMobile, DataCallCode callingCode) {
        RebindMobileConfirmFragment fragment = new RebindMobileConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_SESSION_ID, sessionId);
        args.putString(ARG_MOBILE, mobile);
        args.putInt(ARG_USER_ID, userId);
        args.putString(ARG_MOBILE_OLD, oldMobile);
        args.putSerializable(ARG_CALLING_CODE, callingCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the five request parameters. Unlike the bind version, the calling code arrives as a
     * parameter, and handleClick passes the field.
     */
    private Map<String, String> buildRebindParams(int userId, String sessionId, String mobile, String code, DataCallCode callingCode) {
        Map<String, String> params = new HashMap<>(4);
        params.put("userId", Integer.toString(userId));
        params.put("sessionId", sessionId);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("callingCode", callingCode.getPrefix());
        return params;
    }

    /**
     * Disables and greys out Resend, then starts the timer; counting is raised only when the timer
     * exists.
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
     * When the timer ends, this restores Resend's active style and label and clears counting,
     * which stops the back-press dialog.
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
     * Confirming leaves through navigateBack; cancelling just closes the dialog while the
     * countdown continues.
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
        return getStringSafe(R.string.tag_rebind_mobile);
    }

    @Override
    protected boolean handleClick(View view) {
        // Both inputs are read up front on every click, so inputMobile is current for resend as
        // well as submit.
        boolean consumed = true;
        inputMobile = mobileEdit.getText().toString().trim();
        String code = captchaEdit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_captcha_resend:
                // The countdown restarts before the request, so Resend stays locked for the full
                // period even when sending fails.
                startCountDown();
                // Passes MESSAGE_TYPE_REBIND where the bind flow passes MESSAGE_TYPE_BIND.
                new SendMessageRequest(getActivity(), userId, sessionId, inputMobile, Constants.MESSAGE_TYPE_REBIND, this.callingCode, this).execute();
                break;
            case R.id.btn_rebind_mobile_new_confirm:
                // A code that is blank after trimming is caught here with a toast, and no network
                // call is made.
                if (TextUtils.isEmpty(code)) {
                    showToast(getStringSafe(R.string.code_cannot_blank));
                } else {
                    // Blocks repeated submits until onSuccess or onError re-enables the button.
                    confirmButton.setEnabled(false);
                    Map<String, String> params = buildRebindParams(userId, sessionId, inputMobile, code, this.callingCode);
                    // "request_rebind" is the id that onSuccess checks to open the result screen.
                    new BaseApiRequest<>("request_rebind", getActivity(), JsonBaseImpl.class, "https://api.service.example/user/nativeRebindMobile/", params, this).execute();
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
        // "get_message" responses only toast, while "request_rebind" replaces this screen with the
        // result fragment; the button is re-enabled for every response.
        if ("get_message".equals(reqId)) {
            showToast(getStringSafe(R.string.code_sended));
        } else if ("request_rebind".equals(reqId)) {
            removeFragment(BindMobileResultFragment.newInstance(username, inputMobile));
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onError(String reqId, int code, String msg) {
        // Error code 600 returns to the previous screen with a re-login prompt; other codes are
        // shown through ErrorMessages.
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
        // When no countdown is running, false is returned and normal back handling proceeds.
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
        // Reset to 48 in onDetach when the fragment leaves.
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
            oldMobile = args.getString(ARG_MOBILE_OLD);
            callingCode = (DataCallCode) args.getSerializable(ARG_CALLING_CODE);
        }

        // numbers with the 86 prefix use their own countdown length
        int totalTime = "86".equals(callingCode.getPrefix()) ? Constants.SMS_COUNTDOWN_CHINA : Constants.SMS_COUNTDOWN_OTHER;
        // Each tick shows whole seconds left using integer division, so 4,500 ms left shows 4.
        // onFinish shows 0 before onCountDownFinished swaps the label.
        countDownTimer = new CountDownTimer(totalTime, Constants.COUNTDOWN_INTERVAL) {

            public void onTick(long millisUntilFinished) {
                if (resendButton != null) {
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode, millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                if (resendButton != null) {
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode, 0));
                }
                onCountDownFinished();
            }
        };

        // Its callback is onCodeReceived on this fragment.
        smsReceiver = new SmsCodeReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rebind_confirm, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps timer callbacks from reaching the fragment after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration made in onViewCreated, once per view.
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

        setTitle(R.string.rebind_mobile);

        SmsCodeReceiver.registerSmsReceiver(getActivity(), smsReceiver);

        TextView accountText = (TextView) v.findViewById(R.id.tv_rebind_mobile_new_confirm_account);
        accountText.setText(username);
        TextView oldMobileView = (TextView) v.findViewById(R.id.tv_rebind_mobile_new_confirm_oldmobile);
        oldMobileView.setText(StringMasker.maskString(oldMobile));

        // The notice string is parsed as HTML so its markup renders as styled text.
        Spanned text = Html.fromHtml(getStringSafe(R.string.rebind_mobile_notice2));
        TextView noticeTextView = (TextView) v.findViewById(R.id.tv_rebind_mobile_noticetext);
        noticeTextView.setText(text);

        mobileEdit = (EditText) v.findViewById(R.id.edt_rebind_mobile_current_mobile);
        // The hint only shows when mobile is empty, because the field is filled and locked right
        // after.
        mobileEdit.setHint(R.string.input_new_mobile);
        mobileEdit.setText(mobile);
        mobileEdit.setEnabled(false);
        captchaEdit = (EditText) v.findViewById(R.id.edt_captcha);
        resendButton = (TextView) v.findViewById(R.id.btn_captcha_resend);
        confirmButton = (TextView) v.findViewById(R.id.btn_rebind_mobile_new_confirm);
        EditText callCodeEdit = (EditText) v.findViewById(R.id.edt_rebind_mobile_calling_code);
        // The calling-code field is filled only when a calling-code argument was supplied.
        if (callingCode != null) {
            callCodeEdit.setText(getFormattedString(R.string.edt_calling_code, callingCode.getCountry(), callingCode.getPrefix()));
        }
        confirmButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        // Entering the screen starts the countdown and shows the code-sent toast without sending
        // any request from here.
        startCountDown();
        showToast(getStringSafe(R.string.code_sended));
    }
}
