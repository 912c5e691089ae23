/*
 * Second step of resetting the pay password. It shows the account's passport and the
 * already-checked mobile number as read-only, sends an SMS code as soon as the view is set up, and
 * posts the code with a new password to the change-pay-password endpoint. A CountDownTimer built
 * in onCreate drives the resend button: startCountDown sends a code and starts the timer, and the
 * timer's onFinish re-enables resend through enableResend. The timerRunning flag, shared by these
 * methods, also decides whether a back press asks for confirmation. Both requests report to
 * onSuccess and onError, which tell them apart by request type and turn the confirm button back
 * on.
 */
package com.norridor.android.ui.setpassword.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.widget.EditTextPwd;

import java.util.Map;

public class ResetPayPasswordConfirmFragment extends TrackedFragment implements BackPressHandler, ResponseListener<JsonBaseImpl> {

    /**
     * Phone number from the "mobile" argument; it is shown locked in the form and sent with both
     * the SMS request and the reset request.
     */
    private String mobile;
    private TextView passportView;
    private EditText mobileView;
    private EditText captchaView;
    private EditTextPwd passwordView;
    private TextView noticeView;
    private TextView confirmButton;
    private TextView resendView;//重新发送验证码按钮

    /**
     * Created in onCreate with a duration chosen from the calling code, restarted by each
     * startCountDown and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    private DataCallCode callingCode;
    /**
     * True from startCountDown until enableResend runs; while it is true, a back press shows a
     * confirmation dialog instead of leaving.
     */
    private boolean timerRunning;

    /**
     * The arguments go into a Bundle so the framework can restore them when it recreates the
     * fragment. onCreate reads them back under the same keys, so the keys here and there must
     * match.
     */
    public static ResetPayPasswordConfirmFragment newInstance(String mobile, DataCallCode callingCode) {
        ResetPayPasswordConfirmFragment fragment = new ResetPayPasswordConfirmFragment();
        Bundle params = new Bundle();
        params.putString("mobile", mobile);
        params.putSerializable("callingCode", callingCode);
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Called from onViewCreated after every view field is looked up. It locks the mobile field by
     * removing its key listener and focus, fills the passport line only when the session has
     * account info, and ends by sending the first SMS code, so a code goes out each time the view
     * is created.
     */
    private void setupViews() {
        if (mobileView != null) {
            mobileView.setText(mobile);
            mobileView.setKeyListener(null);
            mobileView.setFocusable(false);
            mobileView.setEnabled(false);
        }

        AccountInfo info = UserSession.getInstance().getAccountInfo();
        if (info != null) {
            // The passport is formatted into the string resource and the result is parsed as HTML,
            // so markup in the resource is rendered.
            Spanned formated = Html.fromHtml(getFormattedString(R.string.current_passport, info.getPassport()));
            if (passportView != null) {
                passportView.setText(formated);
            }
        }

        if (noticeView != null) {
            noticeView.setText(R.string.reset_password_pay_notice);
        }
        startCountDown();
    }


    //请求重置密码
    private void resetPassword(String captcha, String oldPwd, String newPwd) {
        // The confirm click passes an empty string as the old password. The session's user id and
        // session id go into the same parameter map as the form values.
        Map<String, String> params = SetPayPasswordRequestBuilder.buildParams(
                UserSession.getInstance().getUserId(),
                UserSession.getInstance().getSessionId(),
                mobile,
                captcha,
                oldPwd,
                newPwd,
                callingCode);
        // "reset" is the request type that onSuccess and onError compare against to route this
        // response.
        BaseApiRequest<JsonBaseImpl> request = new BaseApiRequest<JsonBaseImpl>(
                "reset",
                getActivity(),
                JsonBaseImpl.class,
                "https://api.gamestore.example/user/nativeChangePayPassword/",
                params,
                this
        );
        request.execute();
    }

    /**
     * Sends an SMS of the pay-password type to the given number with this fragment as listener;
     * the callbacks treat the "get_message" type as this request.
     */
    private void sendCode(String mobile) {
        int userId = UserSession.getInstance().getUserId();
        String userSession = UserSession.getInstance().getSessionId();

        SendMessageRequest request = new SendMessageRequest(
                getActivity(),
                userId,
                userSession,
                mobile,
                Constants.SMS_TYPE_PAY_PASSWORD,
                callingCode,
                this
        );
        request.execute();
    }

    /**
     * Runs when the countdown finishes, or from onStart. It restores the orange style, the click
     * listener and the fixed resend text, and clears timerRunning so a back press no longer asks
     * for confirmation.
     */
    private void enableResend() {
        //定时器停止
        resendView.setEnabled(true);
        resendView.setBackgroundResource(R.drawable.selector_btn_orange_reverse);
        resendView.setTextColor(getColorStateListSafe(R.color.selector_text_btn_orange_reverse));
        resendView.setOnClickListener(this);
        resendView.setText(R.string.modify_mobile_regetcode2);
        timerRunning = false;
    }

    /**
     * Accepts only characters from 0x21 to 0x7E, that is printable ASCII without the space. For
     * example "abc123" passes, while "abc 123" fails at the space (0x20). A null or empty string
     * returns true, so the caller checks for emptiness separately.
     */
    private boolean isValidPassword(String oldPassword) {
        if (oldPassword != null) {
            for (char c : oldPassword.toCharArray()) {
                if (c <= 0x20 || c > 0x7E) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Greys out and disables resend, restarts the countdown from its full duration and sends a new
     * code. It is reached from setupViews and from the resend click.
     */
    private void startCountDown() {
        //发送验证码
        resendView.setEnabled(false);
        if (resendView != null) {
            resendView.setBackgroundResource(R.drawable.selector_btn_grey_reverse);
            countDownTimer.start();
            sendCode(mobile);
            timerRunning = true;
        }
    }

    //返回确认框
    private void confirmBack() {
        // Only the positive button leaves the page; the negative one just closes the dialog.
        ConfirmDialog dialog = ConfirmDialog.newInstance(getStringSafe(R.string.dialog_confirm_title),
                getStringSafe(R.string.dialog_msg_back_notice),
                getStringSafe(R.string.dialog_confirm_cancel),
                getStringSafe(R.string.dialog_confirm_confirm));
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
    public void onError(String requestType, int status, String msg) {
        // Statuses of the reset request map to specific messages, and status 600 also leaves the
        // page before showing the re-login toast. SMS failures and unmapped statuses are turned
        // into text by ErrorMessages from the status and the server message.
        if ("reset".equals(requestType)) {
            switch (status) {
                case 600:
                    navigateBack();
                    showFormattedToast(R.string.please_login_again);
                    break;
                case 10018:
                    showFormattedToast(R.string.code_not_right);
                    break;
                case 10019:
                    showFormattedToast(R.string.modify_pwd_oldpwd_error);
                    break;
                case 10017:
                    showFormattedToast(R.string.mobile_not_match);
                    break;
                default:
                    showToast(ErrorMessages.errorMessage(status, msg));
                    break;
            }
        } else if ("get_message".equals(requestType)) {
            showToast(ErrorMessages.errorMessage(status, msg));
        }

        // Runs for a failure of any request type, so a failed SMS request also turns the confirm
        // button back on.
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(String requestType, JsonBaseImpl result) {
        // A successful reset moves on to the shared result page, while a successful SMS request
        // only shows a toast.
        if("reset".equals(requestType)) {
            showFragment(SetPayPasswordResultFragment.newInstance());
        } else if ("get_message".equals(requestType)) {
            showFormattedToast(R.string.sms_already_send);
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    protected boolean handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_captcha_resend:
                startCountDown();
                return true;
            case R.id.tv_reset_password_pay_confirm_btn:

                // This flow never asks for the old password; an empty string is sent in its place.
                String captchaStr = captchaView.getText().toString();
                String oldPasswordStr = "";
                String newPasswordStr = passwordView.getText().toString();
                // The checks run in order: code present, new password present, new password
                // characters allowed. The first failure shows its toast and nothing is sent.
                if (TextUtils.isEmpty(captchaStr)) {
                    showFormattedToast(R.string.input_sms_code);
                } else if (TextUtils.isEmpty(newPasswordStr)) {
                    showFormattedToast(R.string.password_cannot_blank);
                } else if (!isValidPassword(newPasswordStr)) {
                    showToast(getStringSafe(R.string.psw_error));
                } else if (!isValidPassword("")) {
                    showToast(getStringSafe(R.string.psw_error));
                } else {
                    resetPassword(captchaStr, oldPasswordStr, newPasswordStr);
                    // Disabled while the request is in flight so repeated taps don't submit it
                    // twice; onSuccess or onError turns it back on.
                    if (confirmButton != null) {
                        confirmButton.setEnabled(false);
                    }
                }
                return true;
            default:
                return super.handleClick(v);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_reset_password_pay);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the countdown runs; returning false lets
        // the host handle it.
        if (timerRunning) {
            confirmBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the keyboard hidden on entry and resizes the window around it; onDetach sets
        // ADJUST_NOTHING again.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            mobile = params.getString("mobile");
            callingCode = (DataCallCode) params.getSerializable("callingCode");
        }

        int duration = 0;
        // Prefix "86" selects SMS_COUNTDOWN_CHINA and any other prefix selects
        // SMS_COUNTDOWN_OTHER. callingCode is dereferenced here without a check, so the fragment
        // needs the arguments that newInstance sets.
        if ("86".equals(callingCode.getPrefix())) {
            duration = Constants.SMS_COUNTDOWN_CHINA;
        } else {
            duration = Constants.SMS_COUNTDOWN_OTHER;
        }

        countDownTimer = new CountDownTimer(duration, Constants.COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (resendView != null) {
                    // Integer division gives the whole intervals left. With an interval of 1000
                    // ms, 59,400 ms remaining would show 59.
                    resendView.setText(getFormattedString(R.string.modify_mobile_regetcode, millisUntilFinished / Constants.COUNTDOWN_INTERVAL));
                }
            }

            @Override
            public void onFinish() {
                // The isAdded check keeps the callback from touching resources once the fragment
                // is no longer attached to its activity.
                if (resendView != null && isAdded()) {
                    enableResend();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password_confirm, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from running after the fragment is destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void onDetach() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores resend when the countdown is no longer marked as running but the button was
        // left disabled.
        if (!timerRunning && resendView != null && !resendView.isEnabled()) {
            enableResend();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passportView = (TextView) view.findViewById(R.id.tv_password_pay_passport);
        mobileView = (EditText) view.findViewById(R.id.edt_reset_password_pay_confirm_mobile);
        captchaView = (EditText) view.findViewById(R.id.edt_captcha);
        passwordView = (EditTextPwd) view.findViewById(R.id.edt_reset_password_pay_confirm_new);
        resendView = (TextView) view.findViewById(R.id.btn_captcha_resend);
        // The listener is set here so resend clicks reach handleClick from the start.
        resendView.setOnClickListener(this);

        noticeView = (TextView) view.findViewById(R.id.tv_password_pay_notice);
        EditText callingCodeView = (EditText) view.findViewById(R.id.edt_reset_password_pay_confirm_mobile_call_code);
        callingCodeView.setText(getFormattedString(R.string.edt_calling_code, callingCode.getCountry(), callingCode.getPrefix()));
        confirmButton = (TextView) view.findViewById(R.id.tv_reset_password_pay_confirm_btn);
        confirmButton.setOnClickListener(this);

        // Must run after the lookups above, because setupViews writes to these fields and sends
        // the first code.
        setupViews();
        setTitle(R.string.tag_reset_password_pay);
    }

}
