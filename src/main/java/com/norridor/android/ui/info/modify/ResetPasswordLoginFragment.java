/*
 * Changes the login password. On confirm, handleClick runs its checks in order: the current and
 * new passwords must be non-empty, a cached account must exist, the current password must match
 * the stored one when one is stored, the new password width must be 4 to 16, and the user id and
 * session must be valid. Only then does ModifyUserInfoTask send the change, reporting back to this
 * fragment. Success logs the user out, goes back two levels and opens the login page; a failure
 * maps the server code to a message.
 */
package com.norridor.android.ui.info.modify;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.task.ModifyUserInfoTask;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.widget.EditTextPwd;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import net.melvono.common.util.KeyboardUtils;
import net.youmi.android.libs.common.task.TaskExecutor;

import java.util.Map;

/**
 * 修改登录密码
 */
public class ResetPasswordLoginFragment extends TrackedFragment
        implements
        ModifyUserInfoTask.ModifyUserInfoCallback {

    private EditTextPwd oldPasswordInput;
    private EditTextPwd newPasswordInput;

    /**
     * 创建方法
     */
    public static ResetPasswordLoginFragment newInstance() {
        return new ResetPasswordLoginFragment();
    }

    @Override
    public void onFailure(int requestCode, Map<String, Object> data) {
        // Any exception raised while reporting the failure is caught and ignored.
        try {
            // 隐藏键盘
            KeyboardUtils.hideKeyboard(getActivity());
            // 10020 is reported as a wrong current password, and 600 as a session failure that
            // returns to the main fragment. Other codes go through ErrorMessages, with the generic
            // formatted failure text as its fallback.
            if (requestCode == 10020) {
                showToast(getStringSafe(R.string.modify_pwd_oldpwd_error));
            } else if (requestCode == 600) {
                showToast(getStringSafe(R.string.err_session_failed));
                MainActivity.showMainFragment(getActivity());
            } else {
                showToast(ErrorMessages.errorMessage(requestCode,
                        getFormattedString(R.string.modify_failed, new Object[]{requestCode})));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        // The toolbar button's click goes to handleClick under layout_menu_button, which starts
        // the checks.
        toolbar.inflateMenu(R.menu.menu_button);
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_button);
        item.setTitle(R.string.menu_yes);
        final View view = MenuItemCompat.getActionView(item);
        view.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_menu_text)).setText(R.string.menu_yes);
    }

    @Override
    public void onSuccess(Map<String, Object> data) {
        try {
            showToast(getStringSafe(R.string.modify_pwd_success));
            // The user is logged out first; then two back steps leave this page and the one below
            // it, and the login page is added on top.
            UserSession.getInstance().logout(getActivity());
            navigateBack();
            navigateBack();
            addFragment(LoginFragment.newInstance());
        } catch (Exception ex) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            // Both inputs are trimmed, so leading and trailing spaces are neither checked nor
            // sent.
            case R.id.layout_menu_button:
                // 提交数据到服务器
                String curPwd = oldPasswordInput.getText().toString().trim();
                String newPwd = newPasswordInput.getText().toString().trim();
                // 校验两个密码
                if (TextUtils.isEmpty(curPwd)) {
                    showToast(getStringSafe(R.string.modify_pwd_oldpwd_empty));
                    oldPasswordInput.requestFocus();
                } else if (TextUtils.isEmpty(newPwd)) {
                    showToast(getStringSafe(R.string.modify_pwd_newpwd_empty));
                    newPasswordInput.requestFocus();
                } else {
                    // 校验结束后开始提交逻辑
                    AccountInfo user = UserSession.getInstance().getAccountInfo();
                    // Without a cached account, no request is built; the keyboard is hidden and
                    // the main fragment is shown.
                    if (user == null) {
                        KeyboardUtils.hideKeyboard(getActivity());
                        MainActivity.showMainFragment(getActivity());
                    } else {
                        // 首先校验用户现在的密码是否正确
                        String pwd = user.getPassword();
                        // The local check runs only when a password is stored; with none stored,
                        // the current password goes to the server unchecked here.
                        if (!TextUtils.isEmpty(pwd) && !pwd.equals(curPwd)) {
                            showToast(getStringSafe(R.string.modify_pwd_oldpwd_error));
                            oldPasswordInput.requestFocus();
                        } else {
                            int pwdLength = getTextWidth(newPwd);
                            // The width bounds are inclusive: 4 and 16 pass, while 3 and 17 are
                            // rejected.
                            if (pwdLength < 4 || pwdLength > 16) {
                                showToast(getStringSafe(R.string.modify_pwd_wrong_length));
                                newPasswordInput.requestFocus();
                            } else if (user.getUserId() != -1 && !TextUtils.isEmpty(user.getSessionId())) {
                                // 开始发送到服务器
                                TaskExecutor.execute(ModifyUserInfoTask.changePassword(getActivity(), curPwd, newPwd, user.getUsername(), this));
                            } else {
                                // A user id of -1 or an empty session id sends the user to the
                                // main fragment instead of the server.
                                KeyboardUtils.hideKeyboard(getActivity());
                                MainActivity.showMainFragment(getActivity());
                            }
                        }
                    }
                }
                break;
            default:
                handled = super.handleClick(v);
        }
        return handled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_info_modify_pwd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_modify_pwd, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.title_info_pwd);
        // 找到当前密码、新密码输入框控件
        oldPasswordInput = (EditTextPwd) view.findViewById(R.id.edt_pwd_cur);
        // Both inputs are bound here and are read only when the confirm button is tapped.
        newPasswordInput = (EditTextPwd) view.findViewById(R.id.edt_pwd_new);

    }
}
