/*
 * First step of mobile verification: shows the signed-in account and its masked bound number, and
 * asks the user to type that number in full. onCreate takes the account name, user id, session id
 * and bound mobile from UserSession. It redirects to login when there is no session, and to
 * binding when there is no mobile. The get-code click sends a verify message only when the typed
 * number matches the bound one. The success callback then opens VerifyMobileConfirmFragment with
 * the same identity fields, the typed number, the calling code and the listener.
 */
package com.norridor.android.ui.bindmobile.verify;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.listener.OnConfirmListener;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.rebindmobile.BindMobileGetCodeFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.util.StringMasker;

public class VerifyMobileGetMessageFragment extends TrackedFragment implements ResponseListener<JsonBaseImpl> {

    /**
     * Bound number from UserSession. The typed number must equal it exactly before a code is sent.
     */
    private String mobile;
    private String accountName;
    private String sessionId;
    /**
     * Raw, untrimmed field text read on each click. It is passed to the request and to the next
     * page.
     */
    private String inputMobile;
    private int userId;

    /**
     * Default-constructed in onCreate. It is sent with the request and handed to the confirm page.
     */
    private DataCallCode callingCode;

    private TextView accountText;
    private TextView mobileText;
    private EditText mobileEditText;
    private TextView getCodeButton;

    /**
     * Not called here. It is only forwarded to the confirm page.
     */
    private OnConfirmListener listener;

    /**
     * Takes no arguments, because every value is read from UserSession in onCreate.
     */
    public static VerifyMobileGetMessageFragment newInstance() {
        VerifyMobileGetMessageFragment fragment = new VerifyMobileGetMessageFragment();

        return fragment;
    }

    public void setListener(OnConfirmListener l) {
        listener = l;
    }

    /**
     * Error 600 leaves the page. Any other code shows the mapped message. Either way the get-code
     * button, disabled when the request was sent, is enabled again.
     */
    @Override
    public void onError(String tag, int error, String msg) {
        switch (error) {
            case 600:
                // need relogin
                navigateBack();
                showFormattedToast(R.string.please_login_again);
                break;

            default:
                showToast(ErrorMessages.errorMessage(error, msg));
                break;
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * No tag check, so any success advances to the confirm page. The toast uses the server message
     * when one is present, else the voice-code-sent text.
     */
    @Override
    public void onSuccess(String tag, JsonBaseImpl json) {
        VerifyMobileConfirmFragment fragment = VerifyMobileConfirmFragment.newInstance(accountName,
                sessionId, userId, inputMobile, callingCode);

        fragment.setListener(listener);
        removeFragment(fragment);
        showToast(TextUtils.isEmpty(json.getMsg()) ? getStringSafe(R.string.voice_code_sended) : json.getMsg());
    }

    @Override
    protected boolean handleClick(View v) {
        // Not trimmed, so a trailing space makes the text differ from the stored number and
        // produces the not-match toast.
        inputMobile = mobileEditText.getText().toString();
        boolean handled;

        switch (v.getId()) {
            case R.id.btn_bind_mobile_getcode:
                // There are three outcomes: empty text shows a toast, an exact match sends the
                // request, and anything else shows a toast.
                if (TextUtils.isEmpty(inputMobile)) {
                    showToast(getStringSafe(R.string.bind_mobile_fail_empty));
                } else if (inputMobile.equals(mobile)) {
                    new SendMessageRequest(getActivity(), userId, sessionId, inputMobile, Constants.MESSAGE_TYPE_VERIFY, callingCode, this).execute();
                    // Stays disabled until onError. On success this page is replaced instead.
                    getCodeButton.setEnabled(false);
                } else {
                    showToast(getStringSafe(R.string.bind_mobile_not_match));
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setSoftInputMode(19);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no session, the login page is shown but onCreate continues. mobile is then still
        // null, so the empty check below also fires.
        UserSession session = UserSession.getInstance();
        if (session != null) {
            accountName = session.getUserInfo().getAccountInfo().getUsername();
            userId = session.getUserId();
            sessionId = session.getSessionId();
            mobile = session.getAccountInfo().getMobile();
        } else {
            showFragment(LoginFragment.newInstance());
        }

        // An account without a bound mobile is sent to the binding page.
        if (TextUtils.isEmpty(mobile)) {
            showToast(getStringSafe(R.string.avoid_need_bindmobile));
            showFragment(BindMobileGetCodeFragment.newInstance());
        }
        callingCode = new DataCallCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_mobile_getmessage, null);
    }

    @Override
    public void onDetach() {
        setSoftInputMode(48);
        super.onDetach();
    }

    /**
     * Binds the views to the session values and sets the title. The field for the typed number
     * starts empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accountText = (TextView) view.findViewById(R.id.tv_bind_mobile_account);
        mobileText = (TextView) view.findViewById(R.id.tv_bind_mobile_number);
        mobileEditText = (EditText) view.findViewById(R.id.edt_bind_mobile_input_mobile);
        getCodeButton = (TextView) view.findViewById(R.id.btn_bind_mobile_getcode);

        accountText.setText(accountName);
        mobileText.setText(StringMasker.maskString(mobile));

        getCodeButton.setOnClickListener(this);
        setTitle(getStringSafe(R.string.verify_mobile));
    }
}
