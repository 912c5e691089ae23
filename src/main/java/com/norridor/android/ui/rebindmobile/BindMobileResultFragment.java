/*
 * Final screen of the bind and rebind flows: it shows the account and the masked new number. On
 * creation it writes that number into the cached account info and saves it. Its single button goes
 * back and, when a callback is registered with CurrentFragmentHolder, asks it to refresh its data.
 */
package com.norridor.android.ui.rebindmobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.a.mission.CurrentFragmentHolder;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.util.StringMasker;

public class BindMobileResultFragment extends TrackedFragment {

    private static final String ARG_USERNAME = "username";
    private static final String ARG_MOBILE = "mobile";

    private String username;
    private String mobile;

    private TextView confirmButton;

    /**
     * Both confirm fragments call this with the trimmed number they submitted.
     */
    public static BindMobileResultFragment newInstance(String username, String mobile) {
        BindMobileResultFragment fragment = new BindMobileResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_MOBILE, mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_bind_mobile);
    }

    @Override
    protected boolean handleClick(View view) {
        boolean consumed = true;
        switch (view.getId()) {
            case R.id.btn_bind_mobile_result_button:
                navigateBack();
                // navigateBack runs first; the refresh happens only if a callback is currently
                // set.
                if (CurrentFragmentHolder.getInstance().getCallback() != null) {
                    CurrentFragmentHolder.getInstance().getCallback().refreshData();
                }
                break;
            default:
                consumed = super.handleClick(view);
                break;
        }
        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The session update needs arguments, and the save needs account info on the session.
        // Because it runs in onCreate, it repeats if the fragment is recreated.
        if (args != null) {
            username = args.getString(ARG_USERNAME);
            mobile = args.getString(ARG_MOBILE);

            UserSession userSession = UserSession.getInstance();
            AccountInfo accountInfo = userSession.getAccountInfo();
            if (accountInfo != null) {
                accountInfo.setMobile(mobile);
                userSession.saveAccountInfo(getActivity());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile_result, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        setTitle(R.string.bind_mobile);
        TextView accountText = (TextView) v.findViewById(R.id.tv_bind_mobile_result_account);
        accountText.setText(username);
        TextView tvSuccess = (TextView) v.findViewById(R.id.tv_success);
        // The number is masked with StringMasker before it is formatted into the success text.
        tvSuccess.setText(getFormattedString(R.string.modify_mobile_success_bind, StringMasker.maskString(mobile)));
        confirmButton = (TextView) v.findViewById(R.id.btn_bind_mobile_result_button);
        confirmButton.setOnClickListener(this);
    }
}
