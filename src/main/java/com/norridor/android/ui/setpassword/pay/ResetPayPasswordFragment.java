/*
 * First step of resetting the pay password. The user picks a calling code and enters a mobile
 * number, which must match the number on the current account before the flow goes on. The calling
 * code starts as a new DataCallCode from onCreate and is replaced when CallingCodeDialog reports a
 * choice through onItemClick2. On a match, the number and the chosen code go to
 * ResetPayPasswordConfirmFragment, which sends the SMS code. This page makes no network request
 * itself.
 */
package com.norridor.android.ui.setpassword.pay;

import android.app.Activity;
import android.os.Bundle;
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
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.CallingCodeDialog;

public class ResetPayPasswordFragment extends TrackedFragment implements ItemClickListener<DataCallCode>{
    private TextView passportView;
    private EditText mobileView;
    private EditText callingCodeView;
    private TextView noticeView;

    /**
     * Holds the default from onCreate until the user picks a code, and is passed unchanged to the
     * confirm page.
     */
    private DataCallCode callingCode;

    public static ResetPayPasswordFragment newInstance() {
        return new ResetPayPasswordFragment();
    }

    /**
     * Fills the passport line and the notice. The passport is set only when the session holds
     * account info.
     */
    private void fillViews() {
        AccountInfo info = UserSession.getInstance().getAccountInfo();
        if (info != null) {
            Spanned formated = Html.fromHtml(getFormattedString(R.string.current_passport, info.getPassport()));
            if (passportView != null) {
                passportView.setText(formated);
            }
        }

        if (noticeView != null) {
            noticeView.setText(R.string.reset_password_pay_notice);
        }
    }

    @Override
    public void onItemClick2(DataCallCode item, View v, int position) {
        this.callingCode = item;
        if (callingCodeView != null) {
            callingCodeView.setText(getFormattedString(R.string.edt_calling_code, item.getCountry(), item.getPrefix()));
        }
    }

    @Override
    protected boolean handleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset_password_pay_input_btn:
                // The input is trimmed before the comparison, so leading or trailing spaces don't
                // cause a mismatch.
                String mobile = mobileView.getText().toString().trim();
                String oldMobile = UserSession.getInstance().getAccountInfo().getMobile();
                if (TextUtils.isEmpty(mobile)) {
                    showFormattedToast(R.string.toast_empty_content);
                } else if (!mobile.equals(oldMobile)) {
                    showFormattedToast(R.string.mobile_not_match);
                } else {
                    showFragment(ResetPayPasswordConfirmFragment.newInstance(mobile, callingCode));
                }
                return true;
            // The calling code field opens a picker when clicked; the dialog gets this fragment as
            // its item listener.
            case R.id.edt_reset_password_pay_input_mobile_call_code:
                CallingCodeDialog dialog = CallingCodeDialog.newInstance(this);
                dialog.show(getChildFragmentManager(), "call_code");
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.callingCode = new DataCallCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password_pay_inputmobile, null);
    }

    @Override
    public void onDetach() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.tag_reset_password_pay);
        passportView = (TextView) view.findViewById(R.id.tv_password_pay_passport);
        View confirmButton = view.findViewById(R.id.tv_reset_password_pay_input_btn);

        confirmButton.setOnClickListener(this);
        mobileView = (EditText) view.findViewById(R.id.edt_reset_password_pay_input_mobile);
        noticeView = (TextView) view.findViewById(R.id.tv_password_pay_notice);
        callingCodeView = (EditText) view.findViewById(R.id.edt_reset_password_pay_input_mobile_call_code);
        callingCodeView.setOnClickListener(this);

        // Runs after the lookups because fillViews writes to these fields.
        fillViews();
    }
}
