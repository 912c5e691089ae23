/*
 * Lets the user log in with one of several accounts recorded for other apps on the device.
 * getInstance keeps one static instance whose accounts are filtered to installed packages.
 * onViewCreated lists them, onItemClick records the chosen index, and the confirm button logs in
 * through AccountSyncHelper with that record's uid, username and token. onLoginResult may go
 * through a real-name dialog before completeLogin stores the account and syncs the session. The
 * page closes and notifies the result listener only when UserSession reports new user info, and
 * onDestroy reports false to the completion callback, unregisters and clears the static instance.
 */
package com.norridor.android.ui.fragment2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.login.LoginManager;
import com.norridor.android.adapter.AccountAdapter2;
import com.norridor.android.callback.RealNameCallback;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.util.CrashReporter;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.dialog.RealNameRegisterDialog;

import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.callback.LoginCallback;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.AppRecord;
import net.youmi.android.libs.common.util.StringUtils;

/**
 * 功能描述: 周围账号选择界面
 */
public class CommonAccountSelectFragment extends TrackedFragment
        implements AdapterView.OnItemClickListener, UserSession.AccountListener, LoginCallback {
    /**
     * Shared instance, cleared in onDestroy only when it is still this object.
     */
    private static CommonAccountSelectFragment instance;

    private ListView listView;
    private TextView confirmButton;

    /**
     * Only records whose package is installed; stays null until setAccounts runs with a non-null
     * context and list.
     */
    private List<AppRecord> availableAccounts;
    private AccountAdapter2 accountAdapter;
    private LoginFragment.OnLoginDoneListener resultListener;
    private ResultCallback completionListener;

    /**
     * Defaults to 0, so confirming without tapping a row logs in with the first account.
     */
    private int selectedIndex = 0;
    /**
     * Becomes true once onViewCreated has built the list and button; nothing here resets it.
     */
    private boolean viewReady = false;

    /**
     * Creates an instance only when none exists and the list is non-empty. Otherwise it returns
     * the existing instance with its old listeners and accounts, or null. Filtering can still
     * leave zero accounts even when the input list was non-empty.
     */
    public static CommonAccountSelectFragment getInstance(Context context, List<AppRecord> availableAccounts, LoginFragment.OnLoginDoneListener listener, ResultCallback callback) {
        if (instance == null && availableAccounts != null && availableAccounts.size() > 0) {
            instance = new CommonAccountSelectFragment();

            instance.setResultListener(listener);
            instance.setCompletionListener(callback);

            instance.setAccounts(context, availableAccounts);
        }
        return instance;
    }

    /**
     * 提交登陆失败处理
     */
    private void handleLoginError(final int result, final String msg) {
        // On the UI thread: re-enables confirm, shows the SDK's message for the code if there is
        // one, and sends a crash report. Exceptions such as a detached fragment's null activity
        // end it quietly.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (confirmButton != null) {
                        confirmButton.setEnabled(true);
                    }
                    String message = QuavavelSDKStatusCode.handlerMessage(result, msg);
                    if (!StringUtils.isEmpty(message)) {
                        showToast(message);
                    }

                    CrashReporter.report(getActivity());
                }
            });
        } catch (Exception e) {

        }
    }

    private void handleLoginSuccess(final AccountInfo account) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The session is synced before the toast and before confirm is re-enabled.
                    LoginManager.getInstance(getActivity()).syncSession(account);

                    showToast(getStringSafe(R.string.toast_success_login));

                    if (confirmButton != null) {
                        confirmButton.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 完成登陆操作
     */
    private void completeLogin(final AccountInfo account) {
        // Saves the account, marks it current and sets the logged-in state before the UI step
        // runs.
        DeviceInfoHelper.getInstance(getActivity()).saveAccount(account);
        DeviceInfoHelper.getInstance(getActivity()).setCurrentAccount(account);
        DeviceInfoHelper.getInstance(getActivity()).setLoginState(true);

        handleLoginSuccess(account);
    }

    private void doLogin() {
        // 已选账号
        if (accountAdapter != null && selectedIndex < availableAccounts.size()) {
            confirmButton.setEnabled(false);
            AppRecord appRecord = availableAccounts.get(selectedIndex);
            // Registered before the login call so the result reaches onLoginResult; onDestroy
            // removes it.
            QuavavelAuth.setLoginResultListener(this);
            AccountSyncHelper.getInstance(getActivity()).login(appRecord.getUid(), appRecord.getUsername(), appRecord.getToken());

        } else {
            // 未选择账号
            showToast("");
        }
    }

    @Override
    public void onLoginResult(int state, String message, final AccountInfo account) {
        // 登陆结果返回
        if (state == 0) {
            // 登陆成功
            if (account.getRealNameFlag() == 1) {
                // 需要实名注册
                RealNameRegisterDialog.newInstance(account, new RealNameCallback() {
                    @Override
                    public void onSuccess() {
                        // 实名注册成功
                        account.setRealNameFlag(0);
                        // The flag is cleared before completing, so the stored account no longer
                        // asks for real-name registration.
                        completeLogin(account);
                    }

                    @Override
                    public void onCancel() {
                        // 实名注册失败
                        if (account.getForceRealName() == 1) {
                            // When real-name registration is forced, cancelling counts as a
                            // failure with code -1; otherwise the login goes ahead.
                            handleLoginError(-1, "");
                        } else {
                            completeLogin(account);
                        }
                    }
                }).show(getChildFragmentManager(), "realname_register");
            } else {
                // 无需实名注册，直接登陆
                completeLogin(account);
            }
        } else {
            handleLoginError(state, message);
        }
    }

    /**
     * 设置账号列表，同时筛选已安装应用的账号
     */
    public void setAccounts(Context context, List<AppRecord> availableAccounts) {
        // A null context or list changes nothing.
        if (context != null && availableAccounts != null) {
            this.availableAccounts = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;

            for (AppRecord appRecord : availableAccounts) {
                String ptkgName = appRecord.getPackageName();
                try {
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed, so that record is skipped.
                    applicationInfo = packageManager.getApplicationInfo(ptkgName, 0);
                    if (applicationInfo != null) {
                        this.availableAccounts.add(appRecord);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not install app..
                }
            }
            // 刷新账号列表
            if (accountAdapter != null) {
                // Refreshes only when the view already exists; before that, onViewCreated builds
                // the adapter from this list.
                accountAdapter.setData(this.availableAccounts);
                accountAdapter.refresh();
            }
        }
    }

    @Override
    public void onUserInfoChanged(UserInfoData userInfoData) {
        // Null user info is ignored, so the page stays open until a real update arrives.
        if (userInfoData != null) {
            // 只有用户信息更新成功才返回上级界面
            navigateBack();

            if (resultListener != null) {
                resultListener.onLoginDone();
            }
        }
    }

    /**
     * 设置结果监听
     */
    public void setResultListener(LoginFragment.OnLoginDoneListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 设置界面关闭监听
     */
    public void setCompletionListener(ResultCallback completionListener) {
        this.completionListener = completionListener;
    }

    public boolean isViewReady() {
        return viewReady;
    }

    @Override
    protected boolean handleClick(View v) {
        // Confirm starts the login; other clicks go to the base class.
        switch (v.getId()) {
            case R.id.tv_select_confirm:
                doLogin();
                reportPageEvent(R.string.label_commonaccount_select_confirm_click);
                return true;
            default:
                return super.handleClick(v);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_commonaccount_select);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy.
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the view.
        return inflater.inflate(R.layout.listfragment_commonaccount, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (completionListener != null) {
            // The completion callback always receives false here, whatever the login outcome.
            completionListener.onResult(false);
        }
        UserSession.getInstance().removeAccountListener(this);
        QuavavelAuth.removeLoginCallback(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from listView move the highlight, but selectedIndex takes the position from
        // any source.
        if (parent.equals(listView)) {
            if (accountAdapter != null) {
                accountAdapter.selectPosition(position);
            }
        }
        selectedIndex = position;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_commonaccount_select);
        listView = (ListView) view.findViewById(R.id.lv_commonaccount);
        listView.setOnItemClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.tv_select_confirm);
        confirmButton.setOnClickListener(this);

        accountAdapter = new AccountAdapter2(availableAccounts, getActivity());
        listView.setAdapter(accountAdapter);

        viewReady = true;
    }
}
