/*
 * Represents one SDK account and its session, converts it to and from the JSON used both by server
 * replies and by local storage, and exposes the same values under several alias accessors. Stored
 * copies go through toJson/fromJson, which keep only the game user's openId and write the password
 * only when it is remembered. getAppRecord and the description/versionCode/label accessors map the
 * name, uid and token onto a cross-app login record.
 */
package net.jallarel.quavavel.android.model;

import java.io.Serializable;

import net.jallarel.quavavel.android.api.GameUserInfo;
import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * SDK 登录账号及其会话。<br>
 * 跨应用登录记录（AppRecord）以 description/versionCode/label 保存账号名、uid 与 token，
 * 所以 getDescription/getVersionCode/getLabel 就是这三项。
 */
public class AccountInfo implements Serializable {

    /**
     * The account name is the identity used by getCacheKey, the token store and the saved account
     * list; only the constructor sets it.
     */
    private String userName;
    private String password;
    private long uid;
    private String token;
    private String sessionId;
    private GameUserInfo gameUserInfo;
    private int accountType;
    private long loginTime;
    private boolean autoLogin;
    private int loginState;
    private boolean rememberPassword;
    /**
     * 实名认证状态：1 需要实名认证
     */
    private int realNameState;
    /**
     * 是否强制实名认证：1 强制（不可跳过）
     */
    private int realNameForced;
    /**
     * transient, so the loading flag is dropped when the object is serialized, and toJson does not
     * write it either.
     */
    private transient boolean loading;

    public AccountInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * getUserName, getUsername, getAccountName and getAccount all return the same name.
     */
    public String getUsername() {
        return userName;
    }

    public String getAccountName() {
        return userName;
    }

    public String getAccount() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sets the same field as setSessionId.
     */
    public void setSession(String session) {
        this.sessionId = session;
    }

    public GameUserInfo getGameUserInfo() {
        return gameUserInfo;
    }

    public void setGameUserInfo(GameUserInfo gameUserInfo) {
        this.gameUserInfo = gameUserInfo;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public int getRealNameState() {
        return realNameState;
    }

    public void setRealNameState(int realNameState) {
        this.realNameState = realNameState;
    }

    /**
     * The Status and Flag accessors read and write the same realNameState field as
     * getRealNameState.
     */
    public int getRealNameStatus() {
        return realNameState;
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameState = realNameStatus;
    }

    public int getRealNameFlag() {
        return realNameState;
    }

    public void setRealNameFlag(int realNameFlag) {
        this.realNameState = realNameFlag;
    }

    public int getRealNameForced() {
        return realNameForced;
    }

    public void setRealNameForced(int realNameForced) {
        this.realNameForced = realNameForced;
    }

    /**
     * getRealNameRequired, getForceRealName and getRealNameMode all return realNameForced.
     */
    public int getRealNameRequired() {
        return realNameForced;
    }

    public int getForceRealName() {
        return realNameForced;
    }

    /**
     * 1：实名认证不可跳过，对话框只能取消
     */
    public int getRealNameMode() {
        return realNameForced;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getDescription() {
        return userName;
    }

    public int getVersionCode() {
        // The long uid is narrowed with an int cast to fit AppRecord's versionCode slot.
        return (int) uid;
    }

    public String getLabel() {
        return token;
    }

    /**
     * 本地存储中以账号名区分账号
     */
    public String getCacheKey() {
        return userName;
    }

    /**
     * 本账号的跨应用登录记录
     */
    public AppRecord getAppRecord() {
        // The first three constructor arguments are null and the fields are set through the
        // setters, so the record carries name, uid and token in its description, versionCode and
        // label.
        AppRecord record = new AppRecord(null, null, null, loginTime);
        record.setDescription(userName);
        record.setVersionCode((int) uid);
        record.setLabel(token);
        return record;
    }

    /**
     * 密码只在记住密码时写入
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        JsonUtils.put(obj, "username", userName);
        JsonUtils.put(obj, "uid", uid);
        JsonUtils.put(obj, "token", token);
        JsonUtils.put(obj, "sid", sessionId);
        // Only the openId of gameUserInfo is kept; its other fields are not stored.
        JsonUtils.put(obj, "openid", gameUserInfo == null ? null : gameUserInfo.getOpenId());
        JsonUtils.put(obj, "type", accountType);
        JsonUtils.put(obj, "realname", realNameState);
        JsonUtils.put(obj, "realname_forced", realNameForced);
        JsonUtils.put(obj, "login_time", loginTime);
        JsonUtils.put(obj, "auto_login", autoLogin);
        JsonUtils.put(obj, "remember", rememberPassword);
        // With rememberPassword false, no password key is written at all, so a stored copy has
        // none to load later.
        if (rememberPassword) {
            JsonUtils.put(obj, "password", password);
        }
        return obj;
    }

    /**
     * 服务器返回的账号数据及本地存储都用这一格式；没有账号名时返回 null
     */
    public static AccountInfo fromJson(JSONObject obj) {
        String name = JsonUtils.getString(obj, "username", (String) null);
        // Returns null without building anything when "username" is missing; callers treat that as
        // bad data.
        if (name == null) {
            return null;
        }
        AccountInfo info = new AccountInfo(name);
        info.uid = JsonUtils.getLong(obj, "uid", 0L);
        info.token = JsonUtils.getString(obj, "token", (String) null);
        info.sessionId = JsonUtils.getString(obj, "sid", (String) null);
        String openId = JsonUtils.getString(obj, "openid", (String) null);
        if (openId != null) {
            // A GameUserInfo is created only when an openId is present, otherwise gameUserInfo
            // stays null.
            info.gameUserInfo = new GameUserInfo();
            info.gameUserInfo.setOpenId(openId);
            // The timestamp is set to the current time in seconds at load, not the time stored
            // with the account.
            info.gameUserInfo.setTimestamp_s(System.currentTimeMillis() / 1000);
        }
        info.accountType = JsonUtils.getInt(obj, "type", 0);
        info.realNameState = JsonUtils.getInt(obj, "realname", 0);
        info.realNameForced = JsonUtils.getInt(obj, "realname_forced", 0);
        info.loginTime = JsonUtils.getLong(obj, "login_time", 0L);
        info.autoLogin = JsonUtils.getBoolean(obj, "auto_login", false);
        info.rememberPassword = JsonUtils.getBoolean(obj, "remember", false);
        // Read even if "remember" is false, but toJson only writes the password for remembered
        // accounts, so round trips stay consistent.
        info.password = JsonUtils.getString(obj, "password", (String) null);
        return info;
    }
}
