/*
 * Runs the SDK account requests (password, token and third-party login, registration, real-name)
 * as background tasks that block on QuavavelAuth.request. Login results pass through finishLogin,
 * which parses the account, stores its token in TokenStore and hands the outcome to QuavavelAuth
 * for posting to the UI thread. Each method returns the already started task, so callers can
 * cancel it and suppress a pending login or real-name callback.
 */
package net.jallarel.quavavel.android.manager;

import android.content.Context;

import net.jallarel.quavavel.android.api.QuavavelSDKStatusCode;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.task.BaseTask;
import net.youmi.android.libs.common.coder.Md5Utils;

/**
 * SDK 账号请求：登录、注册、实名认证。请求在后台线程执行，结果经 QuavavelAuth 的回调送出
 */
public class AccountSyncHelper {

    /**
     * 注册类型：账号注册
     */
    public static final int REGISTER_TYPE_ACCOUNT = 0;

    private static AccountSyncHelper instance;

    private final Context context;

    private AccountSyncHelper(Context context) {
        // Keeps only the application context, so the singleton outlives no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountSyncHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountSyncHelper(context);
        }
        return instance;
    }

    public BaseTask login(String account, String password) {
        return login(account, password, false);
    }

    /**
     * 账号密码登录；remember 为 true 时密码随账号保存在本机
     */
    public BaseTask login(final String account, final String password, final boolean remember) {
        return new BaseTask() {
            @Override
            protected void doInBackground() {
                QuavavelAuth.Result result = QuavavelAuth.request(context, "login",
                        "username", account, "password", Md5Utils.md5(password == null ? "" : password));
                finishLogin(result, this, remember ? password : null);
            }
        }.start();
    }

    /**
     * 以保存的 token 登录
     */
    public BaseTask login(int uid, String username, String token) {
        // The numeric uid is sent as its decimal string.
        return loginToken(String.valueOf(uid), username, token);
    }

    public BaseTask loginWithToken(String accountName, String token, boolean autoLogin) {
        // Sends an empty uid, so the server must identify the account by name and token; autoLogin
        // is not used.
        return loginToken("", accountName, token);
    }

    /**
     * 登录记录中的账号名、uid 与 token
     */
    public BaseTask loginWithRecord(String description, int versionCode, String label) {
        // Per AccountInfo's mapping, description is the account name, versionCode the uid and
        // label the token, so a stored record can log in again.
        return loginToken(String.valueOf(versionCode), description, label);
    }

    /**
     * 切换到登录记录中的账号
     */
    public BaseTask sync(String description, int versionCode, String label) {
        return loginWithRecord(description, versionCode, label);
    }

    private BaseTask loginToken(final String uid, final String username, final String token) {
        return new BaseTask() {
            @Override
            protected void doInBackground() {
                // No password is passed, so token logins always clear the remember-password state
                // on the resulting account.
                finishLogin(QuavavelAuth.request(context, "login_token",
                        "uid", uid, "username", username, "token", token), this, null);
            }
        }.start();
    }

    /**
     * 第三方（QQ 等）授权登录
     */
    public BaseTask loginThirdParty(final int loginType, final String openId, final String accessToken,
                                    final int expires, final String authData) {
        return new BaseTask() {
            @Override
            protected void doInBackground() {
                finishLogin(QuavavelAuth.request(context, "login_oauth", "type", String.valueOf(loginType),
                        "openid", openId, "access_token", accessToken, "expires", String.valueOf(expires),
                        "auth_data", authData), this, null);
            }
        }.start();
    }

    public BaseTask loginWithOpenId(int loginType, String openId, String sessionId, int expireDate, String result) {
        // Passes sessionId through as the access token and result as the auth data.
        return loginThirdParty(loginType, openId, sessionId, expireDate, result);
    }

    /**
     * 成功时保存 token 并回调登录的账号；失败时回调状态码。任务已取消时不回调。
     * rememberedPassword 不为 null 时密码随账号保存
     */
    private void finishLogin(QuavavelAuth.Result result, BaseTask task, String rememberedPassword) {
        AccountInfo info = null;
        int code = result.code;
        if (code == QuavavelSDKStatusCode.SUCCESS) {
            // A success code whose data lacks "username" is downgraded to DATA_ERROR, while the
            // server message is still forwarded.
            info = AccountInfo.fromJson(result.data);
            if (info == null) {
                code = QuavavelSDKStatusCode.DATA_ERROR;
            } else {
                // The login time and remember-password values are set locally and override
                // anything parsed from the server data.
                info.setLoginTime(System.currentTimeMillis());
                info.setRememberPassword(rememberedPassword != null);
                info.setPassword(rememberedPassword);
                // The token is saved before the cancellation check, so a cancelled login still
                // leaves its token stored.
                TokenStore.getInstance(context).saveToken(info.getAccountName(), info.getToken());
            }
        }
        if (!task.isCancelled()) {
            QuavavelAuth.notifyLogin(code, result.message, info);
        }
    }

    public BaseTask register(final String account, final String password, final String nick) {
        return new BaseTask() {
            @Override
            protected void doInBackground() {
                QuavavelAuth.Result result = QuavavelAuth.request(context, "register", "username", account,
                        "password", Md5Utils.md5(password == null ? "" : password), "nick", nick);
                AccountInfo info = null;
                int code = result.code;
                if (code == QuavavelSDKStatusCode.SUCCESS) {
                    // As in login, missing account data turns success into DATA_ERROR; on success
                    // the token is stored under the account name.
                    info = AccountInfo.fromJson(result.data);
                    if (info == null) {
                        code = QuavavelSDKStatusCode.DATA_ERROR;
                    } else {
                        TokenStore.getInstance(context).saveToken(info.getAccountName(), info.getToken());
                    }
                }
                QuavavelAuth.notifyRegister(REGISTER_TYPE_ACCOUNT, code, result.message, info);
            }
        }.start();
    }

    /**
     * 删除本机保存的账号 token
     */
    public void removeAccount(String userName) {
        // Only the token is removed; saved account entries in DeviceInfoHelper are left alone.
        TokenStore.getInstance(context).removeToken(userName);
    }

    /**
     * 为当前账号提交实名认证
     */
    public BaseTask submitRealName(final String realName, final String idNumber) {
        return new BaseTask() {
            @Override
            protected void doInBackground() {
                // No account is passed here, so the server must identify the current account from
                // the common request parameters.
                QuavavelAuth.Result result = QuavavelAuth.request(context, "realname",
                        "realname", realName, "idcard", idNumber);
                if (!isCancelled()) {
                    QuavavelAuth.notifyRealName(result.code, result.message);
                }
            }
        }.start();
    }
}
