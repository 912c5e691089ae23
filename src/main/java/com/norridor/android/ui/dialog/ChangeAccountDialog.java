/*
 * Asks the user whether to switch accounts and, on confirmation, logs out and syncs the account
 * that the account manager reports as current. One instance is kept in a static field. getInstance
 * creates it with the given record only when none exists, and the field is cleared after any click
 * or when that instance is destroyed. onViewCreated binds the text views and buttons, then
 * updateMessage fills the tip and hint texts from the record.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;

import net.jallarel.quavavel.android.manager.AccountManager2;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.model.AppRecord;
import net.youmi.android.libs.common.util.AppInfoUtils;

public class ChangeAccountDialog extends ResourceDialogFragment implements View.OnClickListener {

    /**
     * While this is set, getInstance returns it unchanged and ignores the record passed in.
     */
    private static ChangeAccountDialog instance;
    private AppRecord account;
    private TextView tipsView;
    private TextView hintView;
    private TextView positiveButton;
    private TextView negativeButton;

    public static ChangeAccountDialog getInstance(AppRecord record) {
        if (instance == null) {
            instance = new ChangeAccountDialog();
            instance.setAccount(record);
        }
        return instance;
    }

    private void bindViews(View view) {
        if (view != null) {
            tipsView = (TextView) view.findViewById(R.id.tv_dialog_change_account_tips);
            hintView = (TextView) view.findViewById(R.id.tv_dialog_change_account_hins);
            positiveButton = (TextView) view.findViewById(R.id.tv_dialog_change_account_positive);
            negativeButton = (TextView) view.findViewById(R.id.tv_dialog_change_account_negative);
        }
    }

    private void setClickListeners() {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(this);
        }
    }

    private void setAccount(AppRecord account) {
        this.account = account;
    }

    /**
     * The texts are built only when the record has both a non-empty description and a non-empty
     * channel; otherwise the views keep their layout text. Unbound views are skipped, so calling
     * this before onViewCreated leaves the UI untouched.
     */
    public void updateMessage() {
        StringBuffer desc = new StringBuffer();
        String channel = null;
        if (account != null) {
            if (!TextUtils.isEmpty(account.getDescription())) {
                // Descriptions longer than 24 characters are cut to their first 23 characters,
                // followed by "...". A 30-character description becomes 23 characters plus "...",
                // 26 in all, while one of exactly 24 characters is kept whole.
                if (account.getDescription().length() > 24) {
                    desc.append(account.getDescription().substring(0, 23)).append("...");
                } else {
                    desc.append(account.getDescription());
                }
            }
            channel = account.getChannel();
        }
        if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(channel)) {
            if (tipsView != null) {
                String name = AppInfoUtils.getAppName(getActivity());
                // The tip string resource is filled with the app name and the shortened
                // description, then rendered as HTML.
                String contain = String.format(getActivity().getString(R.string.dialog_change_account_tips), name, desc);
                tipsView.setText(Html.fromHtml(contain));
            }
            if (hintView != null) {
                StringBuffer buffer = new StringBuffer()
                        .append(String.format(getActivity().getString(R.string.dialog_change_account_hint),
                        DeviceInfoHelper.getInstance(getActivity()).getAccount().getDescription()));
                hintView.setText(Html.fromHtml(String.valueOf(buffer)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_change_account_positive:
                // Logout and the switch to the main fragment happen before the sync. The sync runs
                // only when the account manager has a current account with a description.
                UserSession.getInstance().logout(getActivity());
                MainActivity.showMainFragment(getActivity());
                AppRecord record = AccountManager2.getInstance(getActivity()).getCurrentAccount();
                if (record != null && !TextUtils.isEmpty(record.getDescription())) {
                    AccountSyncHelper helper = AccountSyncHelper.getInstance(getActivity());
                    helper.sync(record.getDescription(), record.getVersionCode(), record.getLabel());
                }
                break;
            default:
                break;
        }
        dismiss();
        // Any click, including the negative button, closes the dialog and releases the shared
        // instance, so the next getInstance call builds a new one.
        instance = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_change_account, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setClickListeners();
        updateMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points at this dialog, so a newer instance is not
        // dropped.
        if (instance == this) {
            instance = null;
        }
    }
}
