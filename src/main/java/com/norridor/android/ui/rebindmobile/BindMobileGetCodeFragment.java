/*
 * First step of binding a mobile number: it reads the logged-in user from UserSession, lets the
 * user pick a calling code from a dialog and type a number, then requests a verification code. The
 * calling code starts as a default DataCallCode and is replaced by onItemClick2 when the user
 * picks a dialog item. Both the get-code button label and the request follow that choice. A
 * successful request hands the username, session, number and calling code to
 * BindMobileConfirmFragment; an error re-enables the button for another try.
 */
package com.norridor.android.ui.rebindmobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.CallingCodeDialog;
import com.norridor.android.account.UserSession;

public class BindMobileGetCodeFragment extends TrackedFragment implements ItemClickListener<DataCallCode>, ResponseListener<JsonBaseImpl> {

    private String username;
    private String sessionId;
    private int userId;

    private TextView accountView;
    private EditText mobileEdit;
    private TextView getCodeButton;
    private EditText callCodeEdit;

    /**
     * Raw text of the mobile field as of the last click; it is passed unchanged to both the
     * request and the next screen.
     */
    private String mobileInput;
    private DataCallCode callingCode;

    public static BindMobileGetCodeFragment newInstance() {
        return new BindMobileGetCodeFragment();
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_bind_mobile);
    }

    @Override
    protected boolean handleClick(View view) {
        boolean consumed = true;
        // Read before the switch on every click, without trimming, so opening the calling-code
        // dialog also refreshes it.
        mobileInput = mobileEdit.getText().toString();
        switch (view.getId()) {
            case R.id.edt_bind_mobile_call_code:
                // The dialog reports the chosen item back to this fragment through onItemClick2.
                CallingCodeDialog dialog = CallingCodeDialog.newInstance(this);
                dialog.show(getChildFragmentManager(), "call_code");
                break;
            case R.id.btn_bind_mobile_getcode:
                new SendMessageRequest(getActivity(), userId, sessionId, mobileInput, Constants.MESSAGE_TYPE_BIND, this.callingCode, this).execute();
                // Stays disabled until a response arrives; only onError turns it back on, because
                // success leaves this screen.
                getCodeButton.setEnabled(false);
                break;
            default:
                consumed = super.handleClick(view);
                break;
        }
        return consumed;
    }

    @Override
    public void onSuccess(String reqId, JsonBaseImpl result) {
        // The confirm screen gets the exact number and calling code used for this request, so its
        // resend and submit target the same number.
        removeFragment(BindMobileConfirmFragment.newInstance(username, sessionId, userId, mobileInput, callingCode));

        String text = getStringSafe(R.string.code_sended);
        getCodeButton.setText(text);

        // Uses the server's message when it has one, otherwise a generic voice-code-sent text.
        String msg = TextUtils.isEmpty(result.getMsg()) ? getStringSafe(R.string.voice_code_sended) : result.getMsg();
        showToast(msg);
    }

    @Override
    public void onError(String reqId, int code, String msg) {
        switch (code) {
            // Error code 600 navigates back and asks for a fresh login; other codes become text
            // through ErrorMessages.
            case 600:
                navigateBack();
                showFormattedToast(R.string.please_login_again);
                break;
            default:
                showToast(ErrorMessages.errorMessage(code, msg));
                break;
        }
        if (getCodeButton != null) {
            getCodeButton.setEnabled(true);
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
        UserSession userSession = UserSession.getInstance();

        // Without a session, the login screen is shown and username, userId and sessionId keep
        // their default values.
        if (userSession != null) {
            username = userSession.getUserInfo().getAccountInfo().getUsername();
            userId = userSession.getUserId();
            sessionId = userSession.getSessionId();
        } else {
            showFragment(LoginFragment.newInstance());
        }

        // Stays at this default until the user picks a calling code in the dialog.
        callingCode = new DataCallCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile_getmessage, null);
    }

    @Override
    public void onDetach() {
        setSoftInputMode(48);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        accountView = (TextView) v.findViewById(R.id.tv_bind_mobile_account);
        mobileEdit = (EditText) v.findViewById(R.id.edt_bind_mobile_input_mobile);
        getCodeButton = (TextView) v.findViewById(R.id.btn_bind_mobile_getcode);
        callCodeEdit = (EditText) v.findViewById(R.id.edt_bind_mobile_call_code);
        // Tapping the calling-code field opens the picker in handleClick instead of editing text.
        callCodeEdit.setOnClickListener(this);

        accountView.setText(username);
        getCodeButton.setOnClickListener(this);
        setTitle(getStringSafe(R.string.bind_mobile));
    }

    @Override
    public void onItemClick2(DataCallCode item, View view, int position) {
        this.callingCode = item;
        if (callCodeEdit != null) {
            callCodeEdit.setText(getFormattedString(R.string.edt_calling_code, item.getCountry(), item.getPrefix()));
        }
        if (getCodeButton != null) {
            String text = DataCallCode.DEFAULT_PREFIX.equals(this.callingCode.getPrefix()) ? getStringSafe(R.string.get_confirm_code_voice) : getString(R.string.get_confirm_code_sms);
            getCodeButton.setText(text);
        }
    }
}
