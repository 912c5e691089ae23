/*
 * Lets the user pick one of several accounts and log in with it through the Quavavel SDK. Tapping
 * a row stores the chosen index. Confirm registers this fragment as the login callback and asks
 * AccountSyncHelper to log in. onLoginResult then sends a success to a verification page, to a
 * real-name dialog, or straight to saveLogin. saveLogin persists the account and runs the UI
 * success flow on the main thread. The account list must be set through setAccounts before the
 * view is created, because initViews builds the adapter from it.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.login.LoginManager;
import com.norridor.android.adapter.AccountListAdapter;
import com.norridor.android.callback.RealNameCallback;
import com.norridor.android.util.CrashReporter;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.dialog.RealNameRegisterDialog;
import com.norridor.android.ui.info.modify.AboutFragment;

import java.util.ArrayList;

import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.listener.LoginCallback;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.account.AccountItem;
import net.jallarel.quavavel.android.view.VerifyPage;
import net.youmi.android.libs.common.util.StringUtils;

/**
 * Serves as both the row-click listener and the SDK login callback, so one instance carries a
 * login from selection to result.
 */
public class LoginAccountSelectFragment extends TrackedFragment implements AdapterView.OnItemClickListener,
        LoginCallback {

    /**
     * Stays null until setAccounts receives a non-null list; onConfirmSelected checks for that
     * before indexing.
     */
    public ArrayList<AccountItem> accounts;

    private AccountListAdapter accountAdapter;

    private ListView accountListView;

    private TextView confirmView;

    /**
     * Starts at 0, so confirming without tapping a row logs in with the first account if the list
     * has one.
     */
    private int selectedPosition = 0;

    /**
     * The adapter does not exist yet, so setAccounts only stores the list here; initViews hands it
     * to a new adapter later.
     */
    public static LoginAccountSelectFragment newInstance(final Context context,
                                                         final ArrayList<AccountItem> accounts) {
        LoginAccountSelectFragment instance = new LoginAccountSelectFragment();
        instance.setAccounts(context, accounts);
        return instance;
    }

    private void onConfirmSelected() {
        // Example: with 2 accounts and selectedPosition 2, or with an empty list and the default
        // 0, a toast appears and no login starts.
        if (accounts == null || (selectedPosition >= accounts.size())) {
            showToast("账号信息异常");
            return;
        }

        // Must run before the login call so the asynchronous result reaches onLoginResult on this
        // instance.
        QuavavelAuth.setLoginCallback(this);

        // 获取选择的账号
        AccountItem account = accounts.get(selectedPosition);
        if (account != null) {
            final String userId = account.getUserId();
            final String userName = account.getUserName();
            final int clientId = account.getClientId();
            final int isAutosync = account.getAutoSync();

            // The result comes back later through onLoginResult; the confirm button is re-enabled
            // only on the success and failure paths.
            AccountSyncHelper
                    .getInstance(getActivity())
                    .login(userName, userId, clientId, isAutosync);
        } else {
            showToast("账号信息异常");
        }
    }

    /**
     * Posts to the UI thread because the SDK may report from another thread. It re-enables confirm
     * and shows the message that handlerMessage maps from the code, but only when that message is
     * non-empty. If getActivity() returns null after detach, the call throws and the catch drops
     * the failure without UI.
     */
    private void onLoginFailed(final int code, final String msg) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (confirmView != null) confirmView.setEnabled(true);

                    String message = QuavavelSDKStatusCode.handlerMessage(code, msg);
                    if (!StringUtils.isEmpty(message))
                        showToast(message);

                    CrashReporter.report(getActivity());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread. It closes this page, closes one more page only when this page's name
     * equals the tag_mobile_login string, opens AboutFragment, syncs the session, and re-enables
     * confirm.
     */
    private void onLoginSucceeded(final AccountInfo account) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 关闭登录选择页面
                        navigateBack();
                        if (getStringSafe(R.string.tag_mobile_login).equals(getPageName())) {
                            navigateBack();
                        }

                        showFragment(AboutFragment.newInstance());

                        LoginManager.getInstance(getActivity()).syncSession(account);

                        showToast(getStringSafe(R.string.toast_success_login));

                        if (confirmView != null) confirmView.setEnabled(true);
                    } catch (Throwable th) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * If parentView is null, no views or adapter are created, and bindListeners then skips both.
     */
    private void initViews(View parentView) {
        if (parentView != null) {
            accountListView = (ListView) parentView.findViewById(R.id.lv_mobile_login_account);
            confirmView = (TextView) parentView.findViewById(R.id.tv_select_confirm);
            accountAdapter = new AccountListAdapter(accounts, getActivity());
        }
    }

    /**
     * Records the account as saved and current and sets the logged-in flag before the UI success
     * flow runs. It is reached from the direct-success branch and from both real-name dialog
     * callbacks.
     */
    private void saveLogin(final AccountInfo account) {
        DeviceInfoHelper.getInstance(getActivity()).saveAccount(account);
        DeviceInfoHelper.getInstance(getActivity()).setCurrentAccount(account);
        DeviceInfoHelper.getInstance(getActivity()).setLoggedIn(true);
        onLoginSucceeded(account);
    }

    /**
     * Sets the row listener before the adapter; confirm clicks come back through the
     * tv_select_confirm case in handleClick.
     */
    private void bindListeners() {
        if (accountListView != null) {
            accountListView.setOnItemClickListener(this);
            accountListView.setAdapter(accountAdapter);
        }

        if (confirmView != null) {
            confirmView.setOnClickListener(this);
        }
    }

    /**
     * A status of 0 is success. Example: verifyLevel 0, realNameFlag 1 and realNameState 1, with
     * the dialog skipped, ends in onLoginFailed(-1, ...). With realNameState 0, the same case
     * saves the login.
     */
    @Override
    public void onLoginResult(final int statusCode, final String msg, final AccountInfo account) {

        if (statusCode == 0) {

            try {
                // 1、判断是否需要进行实名登录，如果需要，进入实名登录
                if (account.getVerifyLevel() != 0) {
                    // In this branch saveLogin is not called; the verification page takes over the
                    // flow.
                    openPage(VerifyPage.newInstance(account));
                } else {
                    // 2、不需要实名认证或者已经实名, 检查账号的实名信息同步
                    if (account.getRealNameFlag() == 1) {// 未进行实名认证
                        // On registration success the flag is set to 0 before saving. On skip,
                        // realNameState 1 is a failure and any other state is a success.
                        RealNameRegisterDialog.newInstance(account, new RealNameCallback() {
                            @Override
                            public void onRegisterSuccess() {
                                // 实名注册成功
                                account.setRealNameFlag(0);
                                // 注册成功, 继续登录成功后续流程
                                saveLogin(account);
                            }

                            @Override
                            public void onRegisterSkipped() {
                                // 状态未知或者关闭实名注册
                                if (account.getRealNameState() == 1) {
                                    // 按登录失败处理
                                    onLoginFailed(-1, "未实名认证");
                                } else {
                                    // 其它状态, 则继续登录成功后续流程
                                    saveLogin(account);
                                }
                            }

                        }).show(getChildFragmentManager(), "realname_register");

                    } else {
                        // 直接登录成功
                        saveLogin(account);
                    }
                }
            } catch (Throwable th) {
            }
        } else {
            // Any non-zero status goes to the failure path with the SDK's own code and message.
            onLoginFailed(statusCode, msg);
        }
    }

    /**
     * Returns true for confirm so the base class does not handle it again; the login starts before
     * the click event is reported.
     */
    @Override
    protected boolean handleClick(final View v) {

        switch (v.getId()) {
            case R.id.tv_select_confirm:
                onConfirmSelected();
                reportPageEvent(R.string.label_mobile_login_account_select_confirm_click);
                return true;

            default:
                break;
        }

        return super.handleClick(v);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_mobile_login_account_select);
    }

    /**
     * A null context or list is ignored and the previous list is kept. When the adapter already
     * exists the new list is pushed into it, so a later call refreshes the rows.
     */
    public void setAccounts(final Context context, final ArrayList<AccountItem> accounts) {
        if (context != null && accounts != null) {
            this.accounts = accounts;
            if (accountAdapter != null && this.accounts != null) {
                accountAdapter.setData(this.accounts);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.listfragment_mobile_login, null);
    }

    /**
     * Only highlights the row when the click comes from this fragment's list and the adapter
     * exists, but the index is stored in every case.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(accountListView) && accountAdapter != null) {
            accountAdapter.setSelectedPosition(position);
        }
        selectedPosition = position;
    }

    /**
     * initViews must run before bindListeners, which attaches listeners and the adapter to the
     * views found there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_mobile_login_account_select);
        initViews(view);
        bindListeners();
    }
}
