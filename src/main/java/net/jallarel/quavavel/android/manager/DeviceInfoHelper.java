/*
 * Keeps the SDK accounts this device has used in private preferences as one JSON array, most
 * recent first, plus the current account's name and the logged-in and auto-login flags. Every
 * read-modify-write of the array runs in synchronized methods of the single instance, so
 * concurrent saves cannot lose entries. The current account is stored by name only and is always
 * resolved against the list.
 */
package net.jallarel.quavavel.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.model.AccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本机保存的 SDK 账号：账号列表（最近使用的在前）、当前账号及登录标记
 */
public class DeviceInfoHelper {

    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_AUTO_LOGIN = "auto_login";

    private static DeviceInfoHelper instance;

    private final SharedPreferences preferences;

    private DeviceInfoHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("quavavel_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper(context);
        }
        return instance;
    }

    public synchronized List<AccountInfo> getAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        try {
            // If the stored string cannot be parsed, the catch returns whatever was collected,
            // which is an empty list when the array itself is malformed; entries without a
            // username are skipped.
            JSONArray array = new JSONArray(preferences.getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                AccountInfo info = AccountInfo.fromJson(array.optJSONObject(i));
                if (info != null) {
                    accounts.add(info);
                }
            }
        } catch (Exception ignored) {
        }
        return accounts;
    }

    /**
     * Callers must hold the instance lock; it is called only from synchronized methods after a
     * fresh getAccounts().
     */
    private void writeAccounts(List<AccountInfo> accounts) {
        JSONArray array = new JSONArray();
        for (AccountInfo info : accounts) {
            array.put(info.toJson());
        }
        preferences.edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    /**
     * 同名账号被替换，并移到列表最前
     */
    public synchronized void saveAccount(AccountInfo account) {
        // Accounts without a name are ignored, since the name is the only key used to find them
        // again.
        if (account == null || account.getCacheKey() == null) {
            return;
        }
        List<AccountInfo> accounts = getAccounts();
        // Removing first keeps names unique and moves the account to the front, e.g. [a,b,c] with
        // b saved again becomes [b,a,c].
        removeByName(accounts, account.getCacheKey());
        accounts.add(0, account);
        writeAccounts(accounts);
    }

    public synchronized void removeAccount(AccountInfo account) {
        if (account == null || account.getCacheKey() == null) {
            return;
        }
        List<AccountInfo> accounts = getAccounts();
        // Writes only when something was removed, avoiding a pointless save.
        if (removeByName(accounts, account.getCacheKey())) {
            writeAccounts(accounts);
        }
    }

    public void clearAccount(AccountInfo account) {
        removeAccount(account);
    }

    private static boolean removeByName(List<AccountInfo> accounts, String name) {
        for (int i = 0; i < accounts.size(); i++) {
            // Stops at the first match; saveAccount keeps names unique, so no second match exists.
            if (name.equals(accounts.get(i).getCacheKey())) {
                accounts.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 当前登录的账号；退出登录后为 null
     */
    public synchronized AccountInfo getCurrentAccount() {
        // The stored name is looked up in the list, so once that account is removed this returns
        // null even though the name is still stored.
        String name = preferences.getString(KEY_CURRENT, null);
        if (name != null) {
            for (AccountInfo info : getAccounts()) {
                if (name.equals(info.getCacheKey())) {
                    return info;
                }
            }
        }
        return null;
    }

    public synchronized void setCurrentAccount(AccountInfo account) {
        if (account == null) {
            // null clears the current account, which is how a logout is recorded.
            preferences.edit().remove(KEY_CURRENT).apply();
        } else {
            preferences.edit().putString(KEY_CURRENT, account.getCacheKey()).apply();
        }
    }

    public AccountInfo getAccountInfo() {
        return getCurrentAccount();
    }

    public AccountInfo getAccount() {
        return getCurrentAccount();
    }

    public AccountInfo getConfig() {
        return getCurrentAccount();
    }

    public AccountInfo getCurrent() {
        return getCurrentAccount();
    }

    /**
     * 自动登录的账号：开启了自动登录时的当前账号
     */
    public AccountInfo getSavedAccount() {
        // Auto-login off gives null even when a current account exists.
        return preferences.getBoolean(KEY_AUTO_LOGIN, false) ? getCurrentAccount() : null;
    }

    /**
     * 最近使用的账号（退出登录后仍保留，用于填写登录框）
     */
    public AccountInfo getLastAccount() {
        List<AccountInfo> accounts = getAccounts();
        // The head of the list is the most recently saved account, and it stays there after logout
        // because setCurrentAccount(null) leaves the list untouched.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public void setLoginState(boolean loggedIn) {
        setLoggedIn(loggedIn);
    }

    /**
     * 本机是否登录过
     */
    public boolean hasLoggedIn() {
        // Defaults to false until setLoggedIn(true) has been called.
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        preferences.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    /**
     * 有当前账号时才能把登录状态同步给其他应用
     */
    public boolean isSupported() {
        // Reads and parses the whole list on every call.
        return getCurrentAccount() != null;
    }
}
