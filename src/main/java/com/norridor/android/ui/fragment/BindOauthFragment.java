/*
 * Bind-authorization screen where the user enters an account and password for the account passed
 * to newInstance. submitLogin checks the input and starts the login through AccountSyncHelper. The
 * result comes back later through onAuthResult, because the fragment is registered as an auth
 * listener from onCreate to onDestroy. A success may go through a real-name dialog first;
 * onLoginSuccess then stores the account, syncs the session, navigates back and opens the account
 * center. A failure re-enables the button and shows a mapped error toast.
 */
package com.norridor.android.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.login.LoginManager;
import com.norridor.android.callback.RealNameCallback;
import com.norridor.android.util.CrashReporter;
import com.norridor.android.ui.account.AccountCenterFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.RealNameRegisterDialog;
import com.norridor.android.ui.widget.EditTextPwd;

import net.melvono.common.util.KeyboardUtils;
import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.callback.AuthListener;
import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.youmi.android.libs.common.util.StringUtils;

/**
 * Oauth 账号绑定授权页面
 */
public class BindOauthFragment extends TrackedFragment implements AuthListener {

    /**
     * The account is held only in a field, not in fragment arguments. initViews, submitLogin and
     * onAuthResult all dereference it, so the fragment has to be created here.
     */
    public static Fragment newInstance(AccountInfo accountInfo) {
        BindOauthFragment bindOAuthFragment = new BindOauthFragment();
        bindOAuthFragment.setAccountInfo(accountInfo);
        return bindOAuthFragment;
    }

    private EditText accountEdit;
    private EditTextPwd passwordEdit;
    private TextView bindButton; // 绑定授权按钮

    private AccountInfo accountInfo;

    private void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * 查找手机的和通行证相符的用户名
     *
     * @return 返回相应的用户名
     */
    private String findDeviceAccount() {
        String name = null;
        try {
            final AccountManager accountManager = AccountManager.get(getActivity());
            // Returns the first device account whose name passes isValidAccountName. Returns null
            // when none matches or when any Throwable is raised while reading accounts.
            for (Account account : accountManager.getAccounts()) {
                if (account != null && StringUtils.isValidAccountName(account.name)) {
                    return account.name;
                }
            }
        } catch (Throwable e) {

        }
        return name;
    }

    private void setButtonEnabled(boolean enabled) {
        // Disables the button now but always re-enables it 2 seconds later, even if no auth result
        // has come back; an error or success may re-enable it sooner.
        if (bindButton != null) {
            bindButton.setEnabled(enabled);
            bindButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bindButton != null) {
                        bindButton.setEnabled(true);
                    }
                }
            }, 2000);
        }
    }


    /**
     * 错误信息回调
     *
     * @param code    &nbsp;&nbsp;&nbsp;&nbsp;错误状态码
     * @param message &nbsp;&nbsp;&nbsp;&nbsp;错误信息
     */
    private void showLoginError(final int code, final String message) {
        try {
            Activity activity = getActivity();
            // The button and toast work is posted to the UI thread. Any exception, including a
            // null activity once the fragment is detached, is swallowed and the error is then not
            // shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bindButton != null) {
                        bindButton.setEnabled(true);
                    }

                    // Maps the status code to a display message, and an empty message shows no
                    // toast. The crash reporter is called on each error handled here.
                    String errorMessage = QuavavelSDKStatusCode.handlerMessage(code, message);
                    if (!StringUtils.isEmpty(errorMessage)) {
                        showToast(errorMessage);
                    }

                    CrashReporter.report(getActivity());
                }
            });
        } catch (Exception e) {
        }
    }

    private void submitLogin() {
        String account = null;
        String password = null;

        if (accountEdit != null) {
            account = accountEdit.getEditableText().toString();
        }

        if (passwordEdit != null) {
            password = passwordEdit.getText().toString();
        }

        if (TextUtils.isEmpty(account)) {
            showToast("请输入有效的示例通行证账号");
            return;
        }

        // An empty account is rejected first, then a password shorter than 6 characters. Either
        // case returns before any login starts.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast("请输入6~32位长度的密码");
            return;
        }

        // Marks the account as loading before the asynchronous login; its outcome arrives later in
        // onAuthResult.
        accountInfo.setLoading(true);
        AccountSyncHelper.getInstance(getActivity()).login(account, password);
        setButtonEnabled(false);
        KeyboardUtils.hideKeyboard(getActivity());
    }


    /**
     * 登录成功后同步账户信息
     *
     * @param accountInfo
     */
    private void syncLoginState(final AccountInfo accountInfo) {
        try {
            // Runs on the UI thread. Exceptions, such as a null activity, are swallowed and the
            // session sync is skipped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance(getActivity()).syncSession(accountInfo);

                    showToast(getStringSafe(R.string.toast_success_login));

                    if (bindButton != null) {
                        bindButton.setEnabled(true);// 允许按钮点击
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    private void onLoginSuccess() {
        // The stored entry is cleared before it is saved and marked logged in, and only then is
        // the session sync posted to the UI thread.
        DeviceInfoHelper.getInstance(getActivity()).clearAccount(accountInfo);
        DeviceInfoHelper.getInstance(getActivity()).saveAccount(accountInfo);
        DeviceInfoHelper.getInstance(getActivity()).setLoggedIn(true);
        syncLoginState(accountInfo);

        // Goes back once, and once more if the page name matches one of the two mobile-login tags,
        // before showing the account center.
        navigateBack();

        if (getPageName().equals(getStringSafe(R.string.tag_mobile_login_account_select))) {
            navigateBack();
        }

        if (getPageName().equals(getStringSafe(R.string.tag_mobile_login))) {
            navigateBack();
        }

        showFragment(AccountCenterFragment.newInstance(null));
    }


    /**
     * 登录结果回调
     *
     * @param code
     * @param message 错误信息
     */
    @Override
    public void onAuthResult(int code, String message) {
        Logger.d("error code : " + code);
        // Code 0 is success. Any other code goes to showLoginError along with the SDK's message.
        if (code == 0) {
            // 是否需要实名认证
            if (accountInfo.getRealNameStatus() == 1) {
                // A real-name status of 1 hands success to the dialog. Completing it sets the
                // status to 0 and continues. Cancelling continues only when the required value is
                // not 1; otherwise it shows error -1.
                RealNameRegisterDialog dialog = RealNameRegisterDialog.newInstance(accountInfo,
                        new RealNameCallback() {
                            @Override
                            public void onSuccess() {
                                accountInfo.setRealNameStatus(0);
                                onLoginSuccess();
                            }

                            @Override
                            public void onCancel() {
                                if (accountInfo.getRealNameRequired() == 1) {
                                    showLoginError(-1, "未实名认证");
                                } else {
                                    onLoginSuccess();
                                }
                            }
                        });
                dialog.show(getChildFragmentManager(), "realname_register");
            } else {
                onLoginSuccess();
            }
        } else {
            // 登录失败
            showLoginError(code, message);
        }
    }

    @Override
    protected boolean handleClick(View v) {

        boolean handled = false;
        // Only the bind button submits. Every other click reports the register page event and is
        // then passed to the base class.
        if (v.equals(bindButton)) { // 绑定授权
            handled = true;
            submitLogin();
        } else {
            reportPageEvent(R.string.label_register_register);
        }

        if (!handled) {
            handled = super.handleClick(v);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_bind_oauth);
    }

    public void initViews(View view) {
        if (view == null)
            return;

        String accountName = accountInfo.getUsername();
        accountEdit = (EditText) view.findViewById(R.id.edt_bind_oauth_name);
        passwordEdit = (EditTextPwd) view.findViewById(R.id.edt_bind_oauth_password);
        bindButton = (TextView) view.findViewById(R.id.bind_oauth_btn);
        // A non-empty username from the account info is filled in and the field is made
        // unfocusable so it cannot be edited.
        if (accountEdit != null && !TextUtils.isEmpty(accountName)) {
            if (!TextUtils.isEmpty(accountName)) {
                accountEdit.setText(accountName);
                accountEdit.setFocusable(false);
            } else {
                accountEdit.setText(findDeviceAccount());
                Editable editable = accountEdit.getText();
                int len = editable.length();
                accountEdit.setSelection(len);
            }
        }

        // The bind button must exist in the layout; handleClick recognises it by comparing the
        // clicked view with this field.
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so auth results reach this fragment only
        // during that span.
        QuavavelAuth.addListener(this);
    }

    @Override
    public void onDestroy() {
        QuavavelAuth.removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_oauth, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.account_title_register);
        initViews(view);
    }
}
