/*
 * First step of setting a payment password: it shows the signed-in passport and asks for the
 * account's mobile number plus a calling code. The account comes from the UserSession singleton,
 * both for the passport line and for the number check. A calling code chosen in CallingCodeDialog
 * arrives through onItemClick2 and replaces the default created in onCreate. When the typed number
 * equals the session's number, the number and the calling code are passed to
 * SetPayPasswordConfirmFragment through removeFragment.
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
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.CallingCodeDialog;

/**
 * 设置支付密码-输入手机号Fragment
 */
public class SetPasswordPayMobileFragment extends TrackedFragment implements ItemClickListener<DataCallCode> {

	/**
	 * The views are bound in onViewCreated and are null before that, so refreshPassport and
	 * onItemClick2 check them first.
	 */
	private TextView passportText;
	private TextView noticeText;
	private EditText mobileInput, callingCodeInput;
	private DataCallCode callingCode;

	public static SetPasswordPayMobileFragment newInstance() {
		return new SetPasswordPayMobileFragment();
	}

	/**
	 * Builds the passport line from the HTML in current_passport; without account info only the
	 * notice line is set.
	 */
	private void refreshPassport() {
		AccountInfo user = UserSession.getInstance().getAccountInfo();
		if (user != null) {
			Spanned passport = Html.fromHtml(getFormattedString(R.string.current_passport, user.getPassport()));
			if (passportText != null) {
				passportText.setText(passport);
			}
		}
		if (noticeText != null){
			noticeText.setText(R.string.set_password_pay_notice);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A soft input mode is set while attached, and onDetach sets another.
		setSoftInputMode(19);
	}

	@Override
	public void onItemClick2(DataCallCode code, View view, int position) {
		callingCode = code;
		if (callingCodeInput != null) {
			// The choice is shown as the field's hint, not its text.
			callingCodeInput.setHint(getFormattedString(R.string.edt_calling_code, code.getCountry(), code.getPrefix()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This default is used when the user never opens the dialog.
		callingCode = new DataCallCode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_set_password_pay_input_mobile, null);
	}

	@Override
	public void onDetach() {
		setSoftInputMode(48);
		super.onDetach();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		setTitle(R.string.set_password_pay);

		passportText = (TextView) v.findViewById(R.id.tv_password_pay_passport);
		noticeText = (TextView) v.findViewById(R.id.tv_password_pay_notice);
		View nextBtn = v.findViewById(R.id.tv_set_password_pay_input_btn);
		nextBtn.setOnClickListener(this);
		mobileInput = (EditText) v.findViewById(R.id.edt_set_password_pay_input_mobile);
		callingCodeInput = (EditText) v.findViewById(R.id.edt_set_password_pay_input_mobile_call_code);
		callingCodeInput.setOnClickListener(this);

		// Called after the views are bound so the passport and notice lines can be filled.
		refreshPassport();
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_set_password_pay);
	}

	@Override
	protected boolean handleClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_password_pay_input_btn:
			String mobile = mobileInput.getText().toString().trim();
			String userMobile = UserSession.getInstance().getAccountInfo().getMobile();
			// If the session has no mobile, the click does nothing at all and shows no toast.
			if (userMobile != null) {
				if (TextUtils.isEmpty(mobile)) {
					showFormattedToast(R.string.toast_empty_content);
				} else if (!mobile.equals(userMobile)) {
					showFormattedToast(R.string.mobile_not_match);
				} else {
					// Passes the typed number, which at this point equals the session's number.
					removeFragment(SetPayPasswordConfirmFragment.newInstance(mobile, callingCode));
				}
			}
			break;
		case R.id.edt_set_password_pay_input_mobile_call_code:
			CallingCodeDialog.newInstance(this).show(getChildFragmentManager(), "call_code");
			break;
		default:
			return super.handleClick(v);
		}
		return true;
	}
}
