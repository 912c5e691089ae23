/*
 * Final password-reset screen: it shows the username with either a success or a failure message,
 * chosen by the code passed to newInstance. onCreate turns that code into the success flag, and
 * onViewCreated fills the icon and two notices accordingly. On failure, the second notice is
 * colored as a whole and made clickable, opening a web page through an ACTION_VIEW intent. The
 * return button calls navigateBack in both cases.
 */
package com.norridor.android.ui.resetpassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.ui.base.TrackedFragment;

/**
 * 设置密码-重置结果
 */
public class ResetPasswordResultFragment extends TrackedFragment {
	/**
	 * Stays false when no arguments are present, so the failure layout is shown.
	 */
	private boolean success = false;
	private String username;

	private TextView usernameText,successNotice,actionNotice,returnButton;
	private ImageView iconView;

	public static ResetPasswordResultFragment newInstance(int code, String username) {
		ResetPasswordResultFragment f = new ResetPasswordResultFragment();
		Bundle args = new Bundle();
		args.putString("username", username);
		args.putInt("code", code);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Only code 0 means success; a missing code defaults to -1, and that or any other
			// value, such as 1, selects the failure branch.
			success = (arguments.getInt("code", -1) == 0);
			username = arguments.getString("username");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reset_password_result, null);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		setTitle(R.string.title_reset_pwd);

		usernameText = (TextView) v.findViewById(R.id.reset_password_username);
		iconView = (ImageView) v.findViewById(R.id.reset_password_icon);
		successNotice =  (TextView) v.findViewById(R.id.reset_password_notice1);
		actionNotice = (TextView) v.findViewById(R.id.reset_password_notice2);
		returnButton = (TextView) v.findViewById(R.id.reset_password_return_btn);

		usernameText.setText(username);
		if (success){
			iconView.setImageResource(R.drawable.ic_account_success);
			successNotice.setText(R.string.reset_password_success);
			actionNotice.setText(R.string.reset_use_new_password);
		}else {
			iconView.setImageResource(R.drawable.ic_account_failed);
			successNotice.setText(R.string.reset_notbind);

      SpannableString spannableString=new SpannableString(getStringSafe(R.string.reset_password_failed_notice));
      ForegroundColorSpan colorSpan=new ForegroundColorSpan(getColorValue(R.color.common_blue_light));
      // The span covers index 0 to the length, coloring the whole notice; EXCLUSIVE_EXCLUSIVE
      // leaves text inserted at either edge uncolored.
      spannableString.setSpan(colorSpan,0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionNotice.setText(spannableString);

			// The notice is clickable only in the failure case, so on success handleClick never
			// receives this view.
			actionNotice.setOnClickListener(this);
		}
		returnButton.setOnClickListener(this);
	}

	@Override
	protected String getPageName() {
		return getStringSafe(R.string.tag_reset_pwd);
	}

	@Override
	protected boolean handleClick(View v) {
		switch (v.getId()) {
		case  R.id.reset_password_notice2:
			// The page opens in whatever activity handles ACTION_VIEW for the parsed URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("http://m.app.example/service/reset-pass/"));
      startActivity(intent);
			break;
		case R.id.reset_password_return_btn:
			navigateBack();
			break;
		default:
			return super.handleClick(v);
		}
		return true;
	}
}
