/*
 * Registration screen that checks the account, nickname and password locally, then hands them to
 * AccountSyncHelper.register. Because onCreate sets this fragment as QuavavelAuth's register
 * callback, the result comes back through onRegisterResult. A status of 0 goes to
 * onRegisterSuccess and any other value goes to showRegisterError. Both switch to the UI thread
 * with runOnUiThread before touching views. The register button is disabled on submit and enabled
 * again after two seconds whatever the outcome, and the account field starts filled with the first
 * named device account.
 */
package com.norridor.android.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.login.LoginManager;
import com.norridor.android.ui.info.modify.AboutFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.widget.EditTextPwd;

import net.melvono.common.util.KeyboardUtils;
import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.callback.RegisterCallback;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.youmi.android.libs.common.debug.ErrorLogger;
import net.youmi.android.libs.common.util.StringUtils;

public class RegisterFragment extends TrackedFragment implements RegisterCallback {

    //账号已存在
    private static final int CODE_ACCOUNT_EXISTS = 251;
    //昵称已存在
    private static final int CODE_NICK_EXISTS = 271;

    private EditText accountInput;
    private EditText nickInput;
    private EditTextPwd passwordInput;
    private TextView registerButton;

    public static Fragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * handlerMessage is always computed, but the two known codes override it. Example: status 251
     * shows account_already_exists whatever errString says, while an unknown status whose message
     * is empty shows no toast at all.
     */
    private void showRegisterError(final int sdkStatus, final String errString) {
        try {
            // Once the fragment is detached getActivity() returns null. The exception is swallowed
            // and no error is shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String showError = QuavavelSDKStatusCode.handlerMessage(sdkStatus, errString);
                    if (sdkStatus == CODE_ACCOUNT_EXISTS) {
                        showFormattedToast(R.string.account_already_exists);
                    } else if (sdkStatus == CODE_NICK_EXISTS) {
                        showFormattedToast(R.string.modify_nick_already_exist);
                    } else if (!StringUtils.isEmpty(showError)) {
                        showToast(showError);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void onRegisterSuccess(final AccountInfo accountInfo) {
        try {
            Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Auth info is applied before any navigation. Two back-stack entries are
                    // popped first, then AboutFragment is pushed last so it is not popped
                    // itself.
                    LoginManager.getInstance(getActivity()).applyAuthInfo(accountInfo.getAppRecord());

                    //显示注册成功
                    showToast(getStringSafe(R.string.toast_success_register));
                    navigateBack();
                    navigateBack();
                    showFragment(AboutFragment.newInstance());
                }
            });
        } catch (Exception eo) {
            // A detached fragment ends here too, so the success is logged and not shown.
            ErrorLogger.log(eo);
        }
    }

    /**
     * Whatever value is passed, a delayed task sets the button back to enabled after 2000 ms.
     * Passing false therefore only blocks repeat taps for two seconds and does not wait for the
     * server result.
     */
    private void setRegisterButtonEnabled(final boolean enabled) {
        if (registerButton != null) {
            registerButton.setEnabled(enabled);
            //防止重复注册
            registerButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (registerButton != null) {
                        registerButton.setEnabled(true);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Returns the first device account with a non-empty name. It returns null when there is none
     * or when AccountManager throws, since every Throwable is caught.
     */
    private String getDefaultAccountName() {
        try {
            AccountManager accountManager = AccountManager.get(getActivity());
            android.accounts.Account[] accounts = accountManager.getAccounts();
            int accountsLength = accounts.length;
            android.accounts.Account account;
            for (int i = 0; i < accountsLength; ++i) {
                account = accounts[i];
                if (account != null && StringUtils.isNotEmpty(account.name)) {
                    return account.name;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Accepts only printable ASCII other than space, 0x21 to 0x7E. Example: "ab c" fails on the
     * space and any CJK character fails. Null and empty strings pass; emptiness is checked later
     * by the caller.
     */
    private boolean isValidInput(String input) {
        if (input != null) {
            char[] chars = input.toCharArray();
            for (char c : chars) {
                if (c <= 0x20 || c > 0x7E) return false;
            }
        }
        return true;
    }

    private void submitRegister() {
        Editable accountE = accountInput.getEditableText();
        Editable pswdE = passwordInput.getText();
        Editable nickE = nickInput.getEditableText();

        String account = accountE.toString();
        String password = pswdE.toString();
        String nick = nickE.toString();
        // Checks run in this order and only the first failure's toast appears, so an invalid
        // character is reported before an empty field. The nickname is never character-checked.
        if (!isValidInput(account)) {
            showToast(getStringSafe(R.string.account_error));
            return;
        } else if (!isValidInput(password)) {
            showToast(getStringSafe(R.string.psw_error));
            return;
        } else if (StringUtils.isEmpty(account)) {
            //提示输入账号
            String msg = getStringSafe(R.string.account_failed_register_empty_account);
            showToast(msg);
            return;
        } else if (StringUtils.isEmpty(nick)) {
            //提示输入昵称
            String msg = getStringSafe(R.string.account_failed_register_empty_nick);
            showToast(msg);
            return;
        } else if (nick.trim().length() > 20) {
            showFormattedToast(R.string.nick_too_long);
            return;
        } else if (StringUtils.isEmpty(password)) {
            //提示输入密码
            String msg = getStringSafe(R.string.account_failed_register_empty_password);
            showToast(msg);
            return;
        } else if (password.length() < 6) {
            //提示密码长度不足
            String msg = getStringSafe(R.string.account_failed_register_shorten_length);
            showToast(msg);
            return;
        }
        //注册
        AccountSyncHelper.getInstance(getActivity()).register(account, password, nick);
        // The request is sent before the button is disabled, and its result arrives later through
        // onRegisterResult.
        setRegisterButtonEnabled(false);
        //隐藏键盘
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onRegisterResult(int type, int sdkStatus, String errString, AccountInfo accountInfo) {
        // Zero is the only success status; accountInfo is used only on this path.
        if (sdkStatus == 0) {
            onRegisterSuccess(accountInfo);
        } else {
            showRegisterError(sdkStatus, errString);
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean hanled = true;
        // Compared by equality with the stored button, not by view id as the other fragments do.
        if (v.equals(registerButton)) {
            //注册
            submitRegister();
        } else {
            //没有处理的情况下，上报页面统计
            reportPageEvent(R.string.label_register_register);
            hanled = super.handleClick(v);
        }
        return hanled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_register);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so it is in place before the button can submit anything.
        QuavavelAuth.setRegisterCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.account_title_register);

        accountInput = (EditText) view.findViewById(R.id.edt_register_name);
        passwordInput = (EditTextPwd) view.findViewById(R.id.edt_register_password);
        nickInput = (EditText) view.findViewById(R.id.edt_register_nick);
        registerButton = (TextView) view.findViewById(R.id.register_btn);

        //设置默认账号
        accountInput.setText(getDefaultAccountName());
        // Puts the cursor after the prefilled name. If no account was found, setText(null) leaves
        // the field empty and the selection is 0.
        accountInput.setSelection(accountInput.getText().length());

        //设置点击监听
        registerButton.setOnClickListener(this);
    }
}
