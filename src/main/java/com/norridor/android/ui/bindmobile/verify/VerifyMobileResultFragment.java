/*
 * Final step of mobile verification: records the verified number in the stored account and shows a
 * success message with the number masked. onCreate writes the mobile argument into UserSession's
 * AccountInfo and saves it. The update therefore happens when the page is created, not when the
 * user taps. The result button leaves the page, then reports username and mobile to the listener
 * passed down from the earlier steps.
 */
package com.norridor.android.ui.bindmobile.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.listener.OnConfirmListener;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.util.StringMasker;

public class VerifyMobileResultFragment extends TrackedFragment {

    private String username;
    /**
     * Verified number from the arguments. It is written to the stored account, shown masked and
     * reported to the listener.
     */
    private String mobile;

    private TextView resultButton;

    private OnConfirmListener listener;

    /**
     * The confirm page passes the number it captured from its input field.
     */
    public static VerifyMobileResultFragment newInstance(String username, String mobile) {
        VerifyMobileResultFragment fragment = new VerifyMobileResultFragment();

        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("mobile", mobile);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(OnConfirmListener l) {
        listener = l;
    }

    /**
     * navigateBack runs before the listener is told. A null listener simply skips the report.
     */
    @Override
    protected boolean handleClick(View v) {
        boolean handled;
        switch (v.getId()) {
            case R.id.btn_verify_mobile_result_button:
                navigateBack();

                if (listener != null) {
                    listener.onConfirm(username, mobile);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            username = bundle.getString("username");
            mobile = bundle.getString("mobile");

            // The stored account is updated only when arguments exist and the session has an
            // AccountInfo. The change is then persisted through saveAccountInfo.
            UserSession session = UserSession.getInstance();
            AccountInfo info = session.getAccountInfo();
            if (info != null) {
                info.setMobile(mobile);
                UserSession.getInstance().saveAccountInfo(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_mobile_result, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.verify_mobile);
        TextView accountView = (TextView) view.findViewById(R.id.tv_verify_mobile_result_account);
        accountView.setText(username);
        TextView resultSuccess = (TextView) view.findViewById(R.id.tv_success);
        // The success text embeds the masked form of the verified number.
        resultSuccess.setText(getFormattedString(R.string.modify_mobile_success_verify, StringMasker.maskString(mobile)));
        resultButton = (TextView) view.findViewById(R.id.btn_verify_mobile_result_button);
        resultButton.setOnClickListener(this);
    }
}
