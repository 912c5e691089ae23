/*
 * Signs a user in with a saved or typed account and password, or through Tencent QQ authorization,
 * and turns a successful result into a stored current account and a synced session. Password login
 * goes doLogin to AccountSyncHelper.login; QQ login goes loginWithTencent, tencentUiListener,
 * startThirdPartyLogin and AccountSyncHelper.loginThirdParty. onLoginResult receives login
 * outcomes, may show a real-name dialog first, then calls loginWithAccount and completeLogin. When
 * UserSession reports user info, onUserInfoChanged leaves the screen and tells loginDoneListener.
 * The autocomplete field and a dropdown popup show the same saved account list through two
 * adapters.
 */
package com.norridor.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.login.LoginManager;
import com.norridor.android.adapter.AccountAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.callback.RealNameCallback;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.util.CrashReporter;
import com.norridor.android.ui.fragment2.CommonAccountSelectFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.dialog.RealNameRegisterDialog;
import com.norridor.android.ui.resetpassword.ResetPasswordUsernameFragment;
import com.norridor.android.ui.widget.EditTextPwd;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import net.melvono.common.util.KeyboardUtils;
import net.jallarel.quavavel.android.api.GameUserInfo;
import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.callback.LoginCallback;
import net.jallarel.quavavel.android.manager.AccountManager2;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.AppRecord;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.common.util.StringUtils;

import org.json.JSONObject;

/**
 * Login screen for saved accounts, password and third-party login. onCreate registers it as the
 * QuavavelAuth login callback and as a UserSession listener, and onDestroy removes both.
 */
public class LoginFragment extends TrackedFragment implements UserSession.AccountListener, ItemClickListener<AccountInfo>, LoginCallback {

    /**
     * Whether the third-party login row is shown; starts false and is flipped each time the toggle
     * is tapped.
     */
    private boolean thirdPartyExpanded;

    private View thirdPartyContainer;
    private TextView thirdPartyToggle;

    private ListView accountListView;
    private EditTextPwd passwordInput;
    private TextView loginButton;
    private PopupWindow accountPopup;
    private AutoCompleteTextView accountInput;

    /**
     * Saved accounts from DeviceInfoHelper; both adapters are built on this same list, and
     * confirmDeleteAccount removes from it and from each adapter.
     */
    private List<AccountInfo> accounts;
    private AccountAdapter accountAdapter;
    private AccountAdapter popupAdapter;

    // 腾讯
    private Tencent tencentAuth;

    /**
     * Last third-party login values, written together only by startThirdPartyLogin once openId and
     * token are both non-empty.
     */
    private int expiresIn;
    private String openId;
    private String accessToken;
    private int loginType;

    /**
     * From the "account_name" argument; when non-null, onViewCreated puts it in the account field
     * and skips both the last-account fill and the common account picker.
     */
    private String initialAccountName;

    /**
     * Receives onResult(false) in onDestroy whenever set, and is handed on to
     * CommonAccountSelectFragment.
     */
    private ResultCallback parentCallback;

    private OnLoginDoneListener loginDoneListener;

    /**
     * Receives the QQ authorization result; cancel and error do nothing, so the screen simply
     * stays as it was.
     */
    private IUiListener tencentUiListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            String openid = JsonUtils.getString(json, "openid", (String) null);
            String token = JsonUtils.getString(json, "access_token", (String) null);
            // expires_in defaults to "0" when missing, so the parse below gives 0.
            String expires = JsonUtils.getString(json, "expires_in", "0");
            // Stays 1000 only when parsing throws, for example for "abc"; "3600" gives 3600.
            int expiresSeconds = 1000;
            try {
                expiresSeconds = Integer.valueOf(expires);
            } catch (Throwable e) {
            }
            // Third-party login starts only when both token and openid are present.
            if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(openid)) {
                startThirdPartyLogin(1, openid, token, expiresSeconds, response.toString());
            }
            // Runs whether or not login started, passing the raw expires string rather than the
            // parsed number.
            saveLogin(1, openid, token, expires);
        }

        @Override
        public void onError(UiError error) {
        }
    };

    public static Fragment newInstance() {
        return new LoginFragment();
    }

    public static Fragment newInstance(ResultCallback parentCallback, OnLoginDoneListener listener) {
        LoginFragment fragment = new LoginFragment();
        fragment.setParentCallback(parentCallback);
        fragment.setLoginDoneListener(listener);
        return fragment;
    }

    /**
     * The account name travels in the arguments and is read back in onCreate.
     */
    public static Fragment newInstance(String accountName) {
        LoginFragment fragment = new LoginFragment();
        Bundle batBundle = new Bundle();
        batBundle.putString("account_name", accountName);
        fragment.setArguments(batBundle);
        return fragment;
    }

    /**
     * Posts to the UI thread so it can be called from any thread. It re-enables the login button,
     * shows the message QuavavelSDKStatusCode maps from the code when that is non-empty, then
     * calls CrashReporter.report; a null activity throws and is caught, so nothing shows.
     */
    private void showLoginMessage(final int stateCode, final String message) {
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loginButton != null) {
                        loginButton.setEnabled(true);
                    }
                    String showMessage = QuavavelSDKStatusCode.handlerMessage(stateCode, message);
                    if (!StringUtils.isEmpty(showMessage)) {
                        showToast(showMessage);
                    }
                    CrashReporter.report(getActivity());
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Only login types 1 and 3 with non-empty openId and token go on; otherwise nothing is stored
     * or sent. The QQ listener always passes 1.
     */
    private void startThirdPartyLogin(int loginType, String openID, String accessToken, int expires, String authData) {
        // 开始请求第三方登录
        if (loginType == 1 || loginType == 3) {
            // 开始请求第三方登录
            if (!StringUtils.isEmpty(openID) && !StringUtils.isEmpty(accessToken)) {
                this.expiresIn = expires;
                this.openId = openID;
                this.loginType = loginType;
                this.accessToken = accessToken;
                AccountSyncHelper.getInstance(getActivity()).loginThirdParty(loginType, openID, accessToken, expires, authData);
            }
        }
    }

    private void saveLogin(int loginType, String openId, String accessToken, String expires) {
        try {
            LoginManager.getInstance(getActivity()).saveLogin(loginType, openId, accessToken, expires);
        } catch (Exception e) {
        }
    }

    /**
     * The cursor moves to the end of the account name, and focus jumps to the password only when a
     * name was filled.
     */
    private void fillAccountFields(AccountInfo accountInfo) {
        accountInput.setText(accountInfo.getUserName());
        passwordInput.setText(accountInfo.getPassword());
        accountInput.setSelection(accountInput.getText().length());
        if (!TextUtils.isEmpty(accountInfo.getUserName())) {
            passwordInput.requestFocus();
        }
    }

    /**
     * On confirm, clears the inputs if they show this account, unsets the current account if it is
     * this one, removes the account from device storage, the shared list and both adapters,
     * refreshes both, then asks AccountSyncHelper to remove it by name.
     */
    private void confirmDeleteAccount(final AccountInfo accountInfo, final int position) {
        final String account = accountInfo.getUserName();
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getStringSafe(R.string.account_title_delete_account),
                getFormattedString(R.string.account_pattern_delete_account, new Object[]{account}), getStringSafe(R.string.dialog_confirm_cancel),
                getStringSafe(R.string.dialog_confirm_confirm));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onPositiveClick() {
                try {
                    // Exact, case-sensitive match against whatever is typed in the account field.
                    if (account.equals(accountInput.getText().toString())) {
                        accountInput.setText("");
                        passwordInput.setText("");
                    }
                    // 检测是否是当前登录的账户
                    AccountInfo loggedIn = DeviceInfoHelper.getInstance(getActivity()).getCurrentAccount();
                    if (loggedIn != null && loggedIn.getUserName().equals(account)) {
                        // 但是实际上是当前账户
                        DeviceInfoHelper.getInstance(getActivity()).setCurrentAccount((AccountInfo) null);
                    }
                    DeviceInfoHelper.getInstance(getActivity()).removeAccount(accountInfo);
                    accounts.remove(accountInfo);
                    accountAdapter.removeItem(accountInfo);
                    popupAdapter.removeItem(accountInfo);

                    accountAdapter.notifyDataSetChanged();
                    popupAdapter.notifyDataSetChanged();

                    showToast(getStringSafe(R.string.account_delete_account_successfully));
                    AccountSyncHelper.getInstance(getActivity()).removeAccount(accountInfo.getUserName());
                } catch (Exception e) {
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
        confirmDialog.show(getFragmentManager(), "accounts");
    }

    /**
     * Runs on the UI thread: syncs the LoginManager session with the account, shows the success
     * toast and re-enables the login button.
     */
    private void completeLogin(final AccountInfo account) {
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoginManager.getInstance(getActivity()).syncSession(account);
                    // login success
                    showToast(getStringSafe(R.string.toast_success_login));
                    if (loginButton != null) {
                        loginButton.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * With a live session, credentials are skipped and an account is built from UserSession's user
     * id and session id with name "x", login state 1 and timestamp 0. Otherwise the account name
     * is checked before the password, and only when both are non-empty is the button disabled and
     * AccountSyncHelper.login called; showLoginMessage or completeLogin re-enable it.
     */
    private void doLogin() {
        if (UserSession.isLoggedIn()) {
            // 当前存在用户登录
            GameUserInfo gameUserInfo = new GameUserInfo();
            gameUserInfo.setOpenId(String.valueOf(UserSession.userId));
            gameUserInfo.setTimestamp_s(0);
            AccountInfo account = new AccountInfo("x");
            account.setGameUserInfo(gameUserInfo);
            account.setUid(UserSession.userId);
            account.setSession(UserSession.sessionId);
            account.setLoginState(1);
            account.setLoginTime(System.currentTimeMillis());
            account.setRememberPassword(false);
            completeLogin(account);
        } else {
            String accountname = accountInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            if (StringUtils.isEmpty(accountname)) {
                showToast(getStringSafe(R.string.account_failed_login_empty_account));
            } else if (StringUtils.isEmpty(pwd)) {
                showToast(getStringSafe(R.string.account_failed_login_empty_password));
            } else { // 请求登录
                loginButton.setEnabled(false);
                AccountSyncHelper.getInstance(getActivity()).login(accountname, pwd, true);
                KeyboardUtils.hideKeyboard(getActivity());
            }
        }
    }

    /**
     * Saves the account, makes it current and turns on auto login before completeLogin syncs the
     * session.
     */
    private void loginWithAccount(AccountInfo account) {
        DeviceInfoHelper.getInstance(getActivity()).saveAccount(account);
        DeviceInfoHelper.getInstance(getActivity()).setCurrentAccount(account);
        // 存储记住自动登录
        DeviceInfoHelper.getInstance(getActivity()).setAutoLogin(true);
        // 完成登录界面
        completeLogin(account);
    }

    /**
     * Does nothing for an empty or null list. A transparent background is set only while the popup
     * has none, and the popup width follows the account field on every show.
     */
    private void showAccountDropdown() {
        if (accounts == null || accounts.size() == 0) {
            return;
        }
        if (isAdded() && accountPopup.getBackground() == null) {
            accountPopup.setBackgroundDrawable(new ColorDrawable(getColorValue(android.R.color.transparent)));
        }
        accountPopup.setWidth(accountInput.getWidth());
        accountPopup.showAsDropDown(accountInput);
    }

    private void loginWithTencent() {
        try {
            // The result is delivered to tencentUiListener, which relies on onActivityResult
            // forwarding to tencentAuth.
            tencentAuth.login(this, "get_user_info,get_simple_userinfo,add_share,add_pic_t,add_idol", tencentUiListener);
        } catch (Exception ex) {
        }
    }

    /**
     * Code 0 means success; any other code goes to showLoginMessage. With realNameState 1 a dialog
     * is shown first: success clears the state to 0 and logs in, while cancel fails with code -1
     * when realNameForced is 1 and otherwise logs in anyway.
     */
    @Override
    public void onLoginResult(final int stateCode, final String message, final AccountInfo account) {
        // 登录结果

        if (stateCode == 0) {
            if (account.getRealNameState() == 1) {
                RealNameRegisterDialog.newInstance(account, new RealNameCallback() {
                    @Override
                    public void onSuccess() {
                        account.setRealNameState(0);
                        loginWithAccount(account);
                    }

                    @Override
                    public void onCancel() {
                        if (account.getRealNameForced() == 1) {
                            showLoginMessage(-1, "未实名认证");
                        } else {
                            loginWithAccount(account);
                        }
                    }
                }).show(getChildFragmentManager(), "realname_register");
            } else {
                loginWithAccount(account);
            }
        } else {
            showLoginMessage(stateCode, message);
        }
    }

    /**
     * Null info is ignored; otherwise the screen is left first and loginDoneListener, if set, is
     * told after.
     */
    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        if (userInfo != null) {
            navigateBack();
            if (loginDoneListener != null) {
                loginDoneListener.onLoginDone();
            }
        }
    }

    public void setLoginDoneListener(OnLoginDoneListener loginDoneListener) {
        this.loginDoneListener = loginDoneListener;
    }

    public void setParentCallback(ResultCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    /**
     * The popup is dismissed first; a tap on the delete icon asks to delete the account, and a tap
     * anywhere else in the row fills the inputs.
     */
    @Override
    public void onItemClick2(AccountInfo item, View clickedView, int position) {
        try {
            if (accountPopup != null) {
                accountPopup.dismiss();
            }

            if (clickedView.getId() == R.id.iv_account_list_delete) {
                // 请求删除该账号数据
                confirmDeleteAccount(item, position);
            } else {
                fillAccountFields(item);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Each handled id consumes the click, and most also call showMessageWithCode with a fixed code
     * and a label. The one-key id is consumed with no action. Unknown ids, and any exception, fall
     * through to super.handleClick.
     */
    @Override
    protected boolean handleClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.iv_login_account_selector:
                    showAccountDropdown();
                    return true;
                case R.id.btn_login_login:
                    // 处理登录的所有事件
                    doLogin();
                    showMessageWithCode("04000001", R.string.label_login_login);
                    return true;
                case R.id.layout_login_register:
                    // 跳转到注册
                    showFragment(RegisterFragment.newInstance());
                    showMessageWithCode("04000005", R.string.label_login_register);
                    return true;
                case R.id.tv_login_tencent:
                    // 进行腾讯登录
                    loginWithTencent();
                    showMessageWithCode("04000003", R.string.label_login_tecent);
                    return true;
                case R.id.tv_login_mobile:
                    // 跳转到手机登录
                    showFragment(MobileLoginFragment.newInstance());
                    showMessageWithCode("04000002", R.string.label_login_mobile);
                    return true;
                case R.id.tv_login_jallarel_onekey:
                    return true;
                case R.id.login_forget_password:
                    showFragment(ResetPasswordUsernameFragment.newInstance());
                    showMessageWithCode("04000006", R.string.label_login_forget_password);
                    return true;
                case R.id.tv_login_third_toggle:
                    // Swaps the arrow and the row visibility from the current flag, then flips the
                    // flag so the next tap reverses it.
                    if (thirdPartyExpanded) {
                        thirdPartyToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_down, 0);
                        thirdPartyContainer.setVisibility(View.GONE);
                    } else {
                        thirdPartyToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_up, 0);
                        thirdPartyContainer.setVisibility(View.VISIBLE);
                    }
                    thirdPartyExpanded = !thirdPartyExpanded;
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return super.handleClick(view);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_login);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Tencent SDK can finish the login started in loginWithTencent and call
        // tencentUiListener.
        if (null != tencentAuth) {
            tencentAuth.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.initialAccountName = bundle.getString("account_name");
        }

        // Both keys are stored Base64-encoded in string resources and decoded here; the decoded
        // Tencent key creates tencentAuth.
        String qqKey = getStringSafe(R.string.key_tecent_key);
        qqKey = new String(Base64.decode(qqKey.getBytes(), Base64.DEFAULT));
        tencentAuth = Tencent.createInstance(qqKey, getActivity());
        String sinaKey = getStringSafe(R.string.key_sina_key);
        sinaKey = new String(Base64.decode(sinaKey.getBytes(), Base64.DEFAULT));

        accounts = DeviceInfoHelper.getInstance(getActivity()).getAccounts();
        // Two adapters over the same list: one for the autocomplete field, one for the dropdown
        // popup.
        accountAdapter = new AccountAdapter(getActivity(), accounts, this);
        popupAdapter = new AccountAdapter(getActivity(), accounts, this);
        QuavavelAuth.setLoginCallback(this);

        // 将当前fragment同步为用户登录的回调
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the global login callback so results no longer reach this destroyed fragment,
        // unless another one (LoginManager after a registration) has taken its place.
        QuavavelAuth.removeLoginCallback(this);

        UserSession.getInstance().removeAccountListener(this);

        // Called with false on every destroy, whether or not a login succeeded.
        if (parentCallback != null) {
            parentCallback.onResult(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.account_title_login);
        accountInput = (AutoCompleteTextView) view.findViewById(R.id.edt_login_account);
        accountInput.setAdapter(accountAdapter);
        passwordInput = (EditTextPwd) view.findViewById(R.id.edt_login_password);
        loginButton = (TextView) view.findViewById(R.id.btn_login_login);
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.layout_login_register).setOnClickListener(this);
        view.findViewById(R.id.iv_login_account_selector).setOnClickListener(this);
        view.findViewById(R.id.tv_login_tencent).setOnClickListener(this);
        view.findViewById(R.id.tv_login_jallarel_onekey).setOnClickListener(this);

        view.findViewById(R.id.login_forget_password).setOnClickListener(this);

        view.findViewById(R.id.tv_login_mobile).setOnClickListener(this);

        thirdPartyToggle = (TextView) view.findViewById(R.id.tv_login_third_toggle);
        thirdPartyToggle.setOnClickListener(this);

        thirdPartyContainer = view.findViewById(R.id.layout_login_third_container);

        // The popup's content is a list view backed by popupAdapter; the popup is focusable and
        // closes on outside touches.
        View popupContentView = View.inflate(getActivity(), R.layout.layout_popup_listview, null);

        accountListView = (ListView) popupContentView.findViewById(R.id.lv_popup_list_content);
        accountListView.setAdapter(popupAdapter);

        accountPopup = new PopupWindow(popupContentView, -2, -2, true);
        accountPopup.setOutsideTouchable(true);

        // fill initial account
        if (initialAccountName != null) {
            accountInput.setText(initialAccountName);
        } else {
            AccountInfo current = DeviceInfoHelper.getInstance(getActivity()).getLastAccount();
            if (current != null) {
                fillAccountFields(current);
            }

            // When there is no last account or it has type 0, and the device has no login history,
            // saved type-1 records from AccountManager2 are offered through
            // CommonAccountSelectFragment, added only if its view is not already ready.
            if (current == null || current.getAccountType() == 0) {
                final List<AppRecord> mobileAccounts = AccountManager2.getInstance(getActivity()).getAccounts(1);
                if (!DeviceInfoHelper.getInstance(getActivity()).hasLoggedIn() && mobileAccounts != null && mobileAccounts.size() > 0) {
                    CommonAccountSelectFragment fragment = CommonAccountSelectFragment.getInstance(getActivity(), mobileAccounts,
                            loginDoneListener, parentCallback);
                    if (fragment != null && !fragment.isViewReady()) {
                        addFragment(fragment);
                    }
                }
            }
        }

    }

    /**
     * Told after onUserInfoChanged has left the screen, so the caller can continue once login is
     * done.
     */
    public interface OnLoginDoneListener {

        public void onLoginDone();

    }

}
