/*
 * Second step of the mobile rebind flow. It shows the account name and the masked old mobile
 * passed in as arguments, lets the user pick a calling code and type a new number, and asks
 * SendMessageRequest to text a code to that number. newInstance packs the arguments that onCreate
 * reads back. onViewCreated wires the views so that clicks reach handleClick, and the calling code
 * picker reports back through onItemClick2. A successful send passes the new number, the old
 * number and the chosen calling code to RebindMobileConfirmFragment through removeFragment; a
 * failed send re-enables the send button.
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
import com.norridor.android.request.SendMessageRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.Constants;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.CallingCodeDialog;
import com.norridor.android.util.StringMasker;

public class RebindNewMobileFragment extends TrackedFragment implements
        ItemClickListener<DataCallCode>, ResponseListener<JsonBaseImpl> {

    private String userName;
    private int userId;
    private String sessionId;
    private String mobile;
    /**
     * Trimmed number typed by the user, captured when the send button is clicked so onSuccess can
     * forward exactly what was sent; mobile holds the old number from the arguments.
     */
    private String inputMobile;
    private EditText mobileEdit;
    private EditText callingCodeEdit;
    private TextView getSmsButton;
    /**
     * Starts as an empty DataCallCode in onCreate and is replaced by whatever the picker dialog
     * reports, so the request gets an object even if the user never opens the dialog.
     */
    private DataCallCode callingCode;

    public RebindNewMobileFragment() {
    }

    /**
     * Keys written here must match the ones onCreate reads back; userId goes in as an int, so a
     * missing argument reads back as 0.
     */
    public static RebindNewMobileFragment newInstance(String userName,
            String sessionId, String mobile, int userId) {
        RebindNewMobileFragment fragment = new RebindNewMobileFragment();
        Bundle args = new Bundle();
        args.putString("username", userName);
        args.putString("sessionId", sessionId);
        args.putString("mobile", mobile);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick2(DataCallCode item, View view, int position) {
        callingCode = item;
        // The edit field only exists after onViewCreated, so a selection made before then just
        // updates callingCode.
        if (callingCodeEdit != null) {
            callingCodeEdit.setText(getFormattedString(R.string.edt_calling_code,
                    item.getCountry(), item.getPrefix()));
        }
    }

    @Override
    public void onError(String tag, int errorCode, String errorMessage) {
        // Error code 600 leaves this screen and asks the user to log in again; any other code
        // shows the text ErrorMessages builds from the code and message.
        switch (errorCode) {
            case 600:
                navigateBack();
                showFormattedToast(R.string.please_login_again);
                break;
            default:
                showToast(ErrorMessages.errorMessage(errorCode, errorMessage));
                break;
        }
        // Re-enables the send button that handleClick disabled, so the user can retry; the null
        // check covers a response arriving when there is no view.
        if (getSmsButton != null) {
            getSmsButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(String tag, JsonBaseImpl result) {
        // Forwards the number captured at click time, not the current edit text, together with the
        // old number and the calling code.
        removeFragment(RebindMobileConfirmFragment.newInstance(userName,
                sessionId, inputMobile, userId, mobile, callingCode));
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

        Bundle arguments = getArguments();
        if (arguments != null) {
            userName = arguments.getString("username");
            userId = arguments.getInt("userId");
            sessionId = arguments.getString("sessionId");
            mobile = arguments.getString("mobile");
        }
        callingCode = new DataCallCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_rebind_input_newmobile, null);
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

        TextView userNameTv = (TextView) view.findViewById(R.id.tv_rebind_mobile_new_getsms_account);
        userNameTv.setText(userName);

        TextView mobileTv = (TextView) view.findViewById(R.id.tv_rebind_mobile_new_getsms_oldmobile);
        // Only a masked form of the old number is ever displayed.
        mobileTv.setText(StringMasker.maskString(mobile));

        // The notice string carries HTML markup, which Html.fromHtml turns into styled text.
        Spanned spanned = Html.fromHtml(getStringSafe(R.string.rebind_mobile_notice2));
        TextView notice2tv = ((TextView) view.findViewById(R.id.tv_rebind_mobile_noticetext));
        notice2tv.setText(spanned);

        callingCodeEdit = (EditText) view.findViewById(R.id.edt_rebind_mobile_calling_code);
        // Both clickable views are handled by this fragment and routed by view id in handleClick.
        callingCodeEdit.setOnClickListener(this);

        mobileEdit = (EditText) view.findViewById(R.id.edt_rebind_mobile_current_mobile);
        mobileEdit.setHint(R.string.input_new_mobile);

        getSmsButton = (TextView) view.findViewById(R.id.btn_rebind_mobile_new_getsms);
        getSmsButton.setOnClickListener(this);

        // Shown on arrival because RebindVerifyOldMobileFragment opens this screen only after the
        // old number passed verification.
        showToast(getStringSafe(R.string.toast_verify_success));
    }

    @Override
    protected boolean handleClick(View view) {
        switch (view.getId()) {
            case R.id.edt_rebind_mobile_calling_code:
                // The dialog gets this fragment as its listener, so a chosen code comes back
                // through onItemClick2.
                CallingCodeDialog.newInstance(this).show(getChildFragmentManager(), "call_code");
                break;

            case R.id.btn_rebind_mobile_new_getsms:
                inputMobile = mobileEdit.getText().toString().trim();
                new SendMessageRequest(getActivity(), userId, sessionId, inputMobile,
                        Constants.SMS_TYPE_BIND_NEW_MOBILE, callingCode, this).execute();
                // Stays disabled until onError re-enables it; on success the flow moves on
                // instead.
                getSmsButton.setEnabled(false);
                break;

            default:
                return super.handleClick(view);
        }
        return true;
    }
}
