/*
 * Final page shared by the set and reset flows, opened by both confirm fragments on success.
 * onCreate takes the passport from the session and then asks the session to refresh user info, and
 * the view shows a fixed success notice with that passport. Its one button navigates back.
 */
package com.norridor.android.ui.setpassword.pay;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.base.TrackedFragment;

/**
 * 创建或更改支付密码结果
 */
public class SetPayPasswordResultFragment extends TrackedFragment {

    /**
     * Read once in onCreate; it stays null when the session has no account info.
     */
    private String passport;

    public static SetPayPasswordResultFragment newInstance() {
        return new SetPayPasswordResultFragment();
    }

    @Override
    protected boolean handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_password_pay_result_button:
                navigateBack();
                return true;
            default:
                return super.handleClick(v);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_set_password_pay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
        if (accountInfo != null) {
            passport=accountInfo.getPassport();
        }
        // The passport is read before the refresh is requested, so the page shows the value held
        // when it was created.
        UserSession.getInstance().refreshUserInfo(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password_pay_result, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cancelBtn = view.findViewById(R.id.btn_password_pay_result_button);
        // Routed through handleClick, which navigates back for this button.
        cancelBtn.setOnClickListener(this);
        TextView pswFlag = (TextView) view.findViewById(R.id.tv_set_pay_password_success);
        pswFlag.setText(R.string.set_password_success_notice);
        TextView passportText = (TextView) view.findViewById(R.id.tv_password_pay_passport);
        passportText.setText(Html.fromHtml(getFormattedString(R.string.current_passport, passport)));
        setTitle(R.string.set_password_pay);
    }

}
