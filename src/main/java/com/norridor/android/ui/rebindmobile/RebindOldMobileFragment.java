/*
 * First step of the mobile rebind flow. It takes the account name, user id, session id and bound
 * mobile from the UserSession singleton, asks the user to re-type that mobile, and only when the
 * two match sends a verification SMS through SendMessageRequest. The calling code picker reports
 * back through onItemClick2. A successful send hands the session values and the chosen calling
 * code to RebindVerifyOldMobileFragment. An error re-enables the send button, and error code 600
 * also navigates back with a re-login toast. With no session, LoginFragment is shown instead.
 */
package com.norridor.android.ui.rebindmobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.account.UserSession;
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.CallingCodeDialog;
import com.norridor.android.util.StringMasker;

public class RebindOldMobileFragment extends TrackedFragment implements
        ItemClickListener<DataCallCode>, ResponseListener<JsonBaseImpl> {
    private String userName;
    private int userId;
    private String sessionId;
    /**
     * Bound mobile from the session; the typed number must equal it exactly, after trimming,
     * before any SMS is requested.
     */
    private String mobile;
    private EditText mobileEdit;
    private EditText callingCodeEdit;
    private TextView getSmsButton;
    /**
     * Empty DataCallCode from onCreate until the picker dialog reports a choice.
     */
    private DataCallCode callingCode;

    public RebindOldMobileFragment() {
    }

    /**
     * No arguments are needed because onCreate reads everything from UserSession.
     */
    public static RebindOldMobileFragment newInstance() {
        RebindOldMobileFragment fragment = new RebindOldMobileFragment();
        return fragment;
    }

    @Override
    public void onItemClick2(DataCallCode item, View view, int position) {
        callingCode = item;
        // The edit field exists only after onViewCreated, so an earlier selection only updates
        // callingCode.
        if (callingCodeEdit != null) {
            callingCodeEdit.setText(getFormattedString(R.string.edt_calling_code,
                    item.getCountry(), item.getPrefix()));
        }
    }

    @Override
    public void onError(String tag, int errorCode, String errorMessage) {
        switch (errorCode) {
            case 600:
                navigateBack();
                showFormattedToast(R.string.please_login_again);
                break;
            default:
                showToast(ErrorMessages.errorMessage(errorCode, errorMessage));
                break;
        }
        // Lets the user retry after any failure; the null check covers a response arriving when
        // there is no view.
        if(getSmsButton != null){
            getSmsButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(String tag, JsonBaseImpl result) {
        // Forwards the session's own mobile, which equals the typed number because the send
        // happens only on a match.
        removeFragment(RebindVerifyOldMobileFragment
                .newInstance(userName, sessionId, mobile, userId, callingCode));
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_rebind_mobile);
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
        UserSession session = UserSession.getInstance();
        if (session != null) {
            // Username and mobile come from the account info nested inside the session's user
            // info.
            userName = session.getUserInfo().getAccountInfo().getUsername();
            userId = session.getUserId();
            sessionId = session.getSessionId();
            mobile = session.getUserInfo().getAccountInfo().getMobile();
        } else {
            // Without a session the login screen is shown, and the user fields stay unset.
            showFragment(LoginFragment.newInstance());
        }
        callingCode = new DataCallCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_rebind_input_oldmobile, null);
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

        TextView userNameTv = (TextView) view.findViewById(R.id.tv_rebind_mobile_old_getsms_account);
        userNameTv.setText(userName);

        TextView mobileTv = (TextView) view.findViewById(R.id.tv_rebind_mobile_mobile);
        mobileTv.setText(StringMasker.maskString(mobile));

        // The notice string carries HTML markup, rendered as styled text.
        Spanned spanned = Html.fromHtml(getStringSafe(R.string.rebind_mobile_notice1));
        TextView notice1Tv = (TextView) view.findViewById(R.id.tv_rebind_mobile_noticetext);
        notice1Tv.setText(spanned);

        mobileEdit = (EditText) view.findViewById(R.id.edt_rebind_mobile_current_mobile);
        mobileEdit.setHint(R.string.input_original_mobile);

        getSmsButton = (TextView) view.findViewById(R.id.btn_rebind_mobile_old_getsms);
        getSmsButton.setOnClickListener(this);

        callingCodeEdit = (EditText) view.findViewById(R.id.edt_rebind_mobile_calling_code);
        callingCodeEdit.setOnClickListener(this);
    }

    @Override
    protected boolean handleClick(View view) {
        // Read before the switch on every click, although only the send branch uses it; mobileEdit
        // must already be set by onViewCreated.
        String mobileInput = mobileEdit.getText().toString().trim();
        switch (view.getId()) {
            case R.id.edt_rebind_mobile_calling_code:
                CallingCodeDialog.newInstance(this).show(getChildFragmentManager(), "calling_code");
                return true;
            case R.id.btn_rebind_mobile_old_getsms:
                // Exact string comparison after trimming: for example "12345 " matches a bound
                // "12345", but "123 45" does not.
                if (mobileInput.equals(mobile)) {
                    // Disabled before the request so a second tap cannot send again; onError turns
                    // it back on.
                    getSmsButton.setEnabled(false);
                    new SendMessageRequest(getActivity(), userId, sessionId,
                            mobileInput, Constants.SMS_TYPE_VERIFY_OLD_MOBILE, callingCode, this).execute();
                } else {
                    showToast(getStringSafe(R.string.mobile_not_match));
                }
                return true;
            default:
                return super.handleClick(view);
        }
    }
}
