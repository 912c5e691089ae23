/*
 * Second step of mobile verification: shows the account and the masked number, lets the user
 * resend a code, and submits the code the user received. onCreate reads the arguments set by
 * newInstance and builds the resend countdown. onViewCreated binds the views and starts that
 * countdown at once, so resend is locked on entry. Clicks go through handleClick into either a
 * send-message request or a verify request tagged get_verify, and both report back to this
 * fragment as the ResponseListener. A successful verify passes a VerifyMobileResultFragment,
 * carrying the same listener, to removeFragment.
 */
package com.norridor.android.ui.bindmobile.verify;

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
import com.norridor.android.listener.OnConfirmListener;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.util.StringMasker;

import net.melvono.common.util.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class VerifyMobileConfirmFragment extends TrackedFragment implements BackPressHandler, ResponseListener<JsonBaseImpl> {

    /**
     * Identity fields from the arguments. They are sent with every resend and verify request.
     */
    private String username;
    private String sessionId;
    private int userId;

    /**
     * Bound number passed in by the previous step. It is shown masked and prefilled into the
     * locked input field.
     */
    private String mobile;
    /**
     * Trimmed contents of the mobile field, captured on every click. This is the number handed to
     * the result page.
     */
    private String inputMobile;
    private DataCallCode callingCode;

    private EditText mobileEditText;
    private EditText captchaEditText;
    private TextView resendButton;
    private TextView confirmButton;

    /**
     * Created in onCreate with a length that depends on the calling-code prefix.
     */
    private CountDownTimer countDownTimer;
    /**
     * True from a started countdown until onCountDownFinished. onBackPressed reads it to decide
     * whether to intercept back.
     */
    private boolean isCounting;

    /**
     * Not called here. It is only forwarded to the result fragment.
     */
    private OnConfirmListener listener;

    /**
     * Arguments are set only here. onCreate reads callingCode from them and dereferences it, so
     * the fragment must be built through this method.
     */
    public static VerifyMobileConfirmFragment newInstance(String username, String sessionId, int userId, String mobile, DataCallCode callingCode) {
        VerifyMobileConfirmFragment fragment = new VerifyMobileConfirmFragment();

        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("sessionId", sessionId);
        args.putInt("userId", userId);
        args.putString("mobile", mobile);
        args.putSerializable("callingCode", callingCode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Collects the verify request fields. The prefix comes from the callingCode field rather than
     * a parameter, so this must run after onCreate has set it.
     */
    private Map<String, String> buildParams(int userId, String sessionId, String mobile, String captcha) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(userId));
        params.put("sessionId", sessionId);
        params.put("mobile", mobile);
        params.put("code", captcha);

        params.put("callingCode", callingCode.getPrefix());

        return params;
    }

    /**
     * Greys out and disables resend before starting. The null check covers a call before onCreate
     * has built the timer, in which case isCounting stays false. Calling it again re-arms the
     * Android timer from its full length.
     */
    private void startCountDown() {
        resendButton.setBackgroundResource(R.drawable.selector_btn_grey_reverse);
        resendButton.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.start();
            isCounting = true;
        }
    }

    /**
     * Undoes startCountDown: blue background, the plain re-get text, resend enabled and isCounting
     * cleared.
     */
    private void onCountDownFinished() {
        resendButton.setBackgroundResource(R.drawable.selector_btn_blue_reverse);
        resendButton.setText(R.string.modify_mobile_regetcode2);
        resendButton.setEnabled(true);
        isCounting = false;
    }

    /**
     * Only the positive choice leaves the page through navigateBack. The negative handler does
     * nothing.
     */
    private void showBackNoticeDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getStringSafe(R.string.dialog_confirm_title),
                getStringSafe(R.string.dialog_msg_back_notice), getStringSafe(R.string.dialog_confirm_cancel)
                , getStringSafe(R.string.dialog_confirm_confirm));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
                navigateBack();
            }
        });
        confirmDialog.show(getChildFragmentManager(), "back_notice");
    }

    public void setListener(OnConfirmListener l) {
        listener = l;
    }

    /**
     * Error 600 leaves the page before the toast. Every other code shows the mapped message. In
     * both cases confirm is re-enabled, because the verify click disabled it. The null check
     * covers a callback before onViewCreated assigned the button.
     */
    @Override
    public void onError(String tag, int error, String msg) {
        if (error == 600) {
            // need relogin
            navigateBack();
            showFormattedToast(R.string.please_login_again);
        } else {
            showToast(ErrorMessages.errorMessage(error, msg));
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * A success tagged get_message only shows a toast. A success tagged get_verify moves on to the
     * result page. Any other tag does neither. Confirm is re-enabled in every case.
     */
    @Override
    public void onSuccess(String tag, JsonBaseImpl json) {
        if ("get_message".equals(tag)) {
            showToast(getStringSafe(R.string.code_sended));
        } else if ("get_verify".equals(tag)) {
            // inputMobile holds the number captured at the confirm click, not the mobile argument.
            VerifyMobileResultFragment fragment = VerifyMobileResultFragment.newInstance(username, inputMobile);
            fragment.setListener(listener);
            removeFragment(fragment);
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled;
        // Both fields are read before the switch, so every click refreshes inputMobile, including
        // clicks handled by the default branch.
        inputMobile = mobileEditText.getText().toString().trim();
        String captcha = captchaEditText.getText().toString().trim();

        switch (v.getId()) {
            case R.id.btn_captcha_resend:
                // The countdown starts before the request is sent. onError never re-enables
                // resend, so after a failed send it stays locked until the timer ends.
                startCountDown();

                Map<String, String> params = new HashMap<>();
                params.put("userId", Integer.toString(userId));
                if (!TextUtils.isEmpty(sessionId)) {
                    params.put("sessionId", sessionId);
                }
                if (!TextUtils.isEmpty(inputMobile)) {
                    params.put("mobile", inputMobile);
                }
                if (!TextUtils.isEmpty(callingCode.getPrefix())) {
                    params.put("callingCode", callingCode.getPrefix());
                }

                // The request takes the fields directly, with the verify message type and this
                // fragment as the callback.
                new SendMessageRequest(getActivity(), userId, sessionId, inputMobile, Constants.MESSAGE_TYPE_VERIFY, callingCode, this).execute();
                handled = true;
                break;

            case R.id.btn_bind_mobile_confirm_button:
                // An empty code only shows a toast. No request is made and confirm stays enabled.
                if (TextUtils.isEmpty(captcha)) {
                    showToast(getStringSafe(R.string.code_cannot_blank));
                } else {
                    // Disabled until onSuccess or onError re-enables it, so a second submit cannot
                    // be sent while one is pending.
                    confirmButton.setEnabled(false);
                    Map<String, String> confirmParams = buildParams(userId, sessionId, inputMobile, captcha);

                    BaseApiRequest<JsonBaseImpl> request = new BaseApiRequest<>("get_verify", getActivity(), JsonBaseImpl.class, "https://api.example/user/nativeMobileAuth/", confirmParams, this);
                    request.execute();
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                handled = true;
                break;

            default:
                handled = super.handleClick(v);
                break;
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_verify_mobile);
    }

    /**
     * Returns true only while the countdown runs, after showing the leave dialog. Otherwise it
     * returns false without acting.
     */
    @Override
    public boolean onBackPressed() {
        boolean finish = false;
        if (isCounting) {
            showBackNoticeDialog();
            finish = true;
        }
        return finish;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            username = bundle.getString("username");
            userId = bundle.getInt("userId");
            sessionId = bundle.getString("sessionId");
            mobile = bundle.getString("mobile");
            callingCode = (DataCallCode) bundle.getSerializable("callingCode");
        }

        // mainland China numbers use a different countdown length
        int total = "86".equals(callingCode.getPrefix()) ? Constants.SMS_COUNTDOWN_CHINA : Constants.SMS_COUNTDOWN_OTHER;

        // Runs for total milliseconds, ticking every COUNTDOWN_INTERVAL. The existing comment
        // above explains how total is chosen.
        countDownTimer = new CountDownTimer(total, Constants.COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, using truncating division. For example, 42500 ms
                // remaining displays 42. The null check is needed because resendButton is assigned
                // only in onViewCreated.
                if (resendButton != null) {
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode, Long
                            .valueOf(millisUntilFinished / 1000L)));
                }
            }

            @Override
            public void onFinish() {
                if (resendButton != null) {
                    // Sets the text to 0 seconds. onCountDownFinished then replaces it with the
                    // plain re-get text and unlocks resend.
                    resendButton.setText(getFormattedString(R.string.modify_mobile_regetcode,
                            Integer.valueOf(0)));
                }
                onCountDownFinished();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_mobile_confirm, null);
    }

    /**
     * Cancelling stops further ticks from touching resendButton after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        setSoftInputMode(48);
        super.onDetach();
    }

    /**
     * Binds the views and fills them from the argument fields. It ends by locking resend with the
     * countdown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.verify_mobile);
        TextView userNameView = (TextView) view.findViewById(R.id.tv_bind_mobile_confirm_account);
        userNameView.setText(username);
        TextView mobileView = (TextView) view.findViewById(R.id.tv_bind_mobile_number);
        mobileView.setText(StringMasker.maskString(mobile));

        mobileEditText = (EditText) view.findViewById(R.id.edt_bind_mobile_input_mobile);
        // The field is prefilled and disabled, so inputMobile is always the trimmed mobile
        // argument.
        mobileEditText.setText(mobile);
        mobileEditText.setEnabled(false);
        captchaEditText = (EditText) view.findViewById(R.id.edt_captcha);
        resendButton = (TextView) view.findViewById(R.id.btn_captcha_resend);
        confirmButton = (TextView) view.findViewById(R.id.btn_bind_mobile_confirm_button);

        EditText callCode = (EditText) view.findViewById(R.id.edt_bind_mobile_call_code);
        if (callCode != null) {
            callCode.setText(getFormattedString(R.string.edt_calling_code, callingCode.getCountry(), callingCode.getPrefix()));
        }

        // A prefix equal to DataCallCode.DEFAULT_PREFIX asks for a voice code. Any other prefix
        // asks for an SMS code.
        String hintValue = DataCallCode.DEFAULT_PREFIX.equals(callingCode.getPrefix()) ? getString(R.string.input_voice_code) : getString(R.string.input_sms_code);
        if (captchaEditText != null) {
            captchaEditText.setHint(hintValue);
        }

        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Starts locked because VerifyMobileGetMessageFragment creates this fragment only after a
        // successful send.
        startCountDown();
    }

}
