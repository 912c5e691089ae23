/*
 * Keeps the login session as a lazy singleton. The user id and session id live in public static
 * fields, loaded from private preferences when the instance is built and written back by persist()
 * after every change. saveAccount and saveSession take a login, reset the profile when the user
 * changes, and then ask the server for the profile; updateUserInfo stores the answer. Every change
 * to the profile reaches the AccountListeners on the main thread, including logout, which sends
 * null.
 */
package com.norridor.android.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.json.UserInfoJson;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.jallarel.quavavel.android.params.QuavavelParams;
import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The login session: who is logged in (user id and session id, kept in preferences so that the
 * login survives a restart), the account's profile as last loaded from the server, and the
 * listeners told when it changes.
 */
public class UserSession {

    private static final String PREFS = "user_session";

    /**
     * The logged-in user's id and session id; 0 and null when nobody is logged in.
     */
    public static int userId;
    /**
     * Static so any code can read them without the instance; isLoggedIn() calls getInstance()
     * first so they have been loaded.
     */
    public static String sessionId;

    private static UserSession instance;

    private final SharedPreferences prefs;
    private int accountType;
    private String accountId;
    private AccountInfo accountInfo;
    private UserInfoData userInfo;
    private final List<AccountListener> listeners = new CopyOnWriteArrayList<AccountListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told when the user's profile changes: loaded, updated, or gone (null) after a logout.
     */
    public interface AccountListener {
        void onUserInfoChanged(UserInfoData userInfo);
    }

    private UserSession(Context context) {
        // Without a Context nothing is read or persisted, and the session starts empty.
        prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            userId = prefs.getInt("userId", 0);
            sessionId = prefs.getString("sessionId", null);
            accountType = prefs.getInt("accountType", 0);
            accountId = prefs.getString("accountId", null);
        }
        resetAccountInfo();
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            // Built from the application object, so a call before AppInstance.onCreate gets a
            // session with no preferences.
            instance = new UserSession(AppInstance.getInstance());
        }
        return instance;
    }

    public static boolean isLoggedIn() {
        getInstance();
        // All three must hold: user id 5 with an empty session id counts as logged out.
        return userId > 0 && sessionId != null && sessionId.length() > 0;
    }

    public int getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The account's type as the SDK gives it (0 for its own accounts, others for third-party
     * logins).
     */
    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * The profile; before one is loaded, an account holding only the user and session ids.
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public UserInfoData getUserInfo() {
        return userInfo;
    }

    /**
     * Takes the login the SDK reports: its user id, session, type and account name.
     */
    public void saveAccount(Context context, net.jallarel.quavavel.android.model.AccountInfo info) {
        // A login rebuilt from this session (LoginManager.restoreLogin) has the same user and no
        // real account name or type; the saved ones stay.
        if ((int) info.getUid() != userId) {
            accountType = info.getAccountType();
            accountId = info.getAccountName();
        }
        // The SDK's uid is cast to int; saveSession compares it with the stored id to decide
        // whether the user changed.
        saveSession(context, (int) info.getUid(), info.getSessionId());
    }

    public void saveSession(Context context, int userId, String sessionId) {
        // A different user id, including a change from 0 to a real id, counts as a change: the old
        // profile is dropped and listeners are told at once.
        boolean changed = UserSession.userId != userId;
        UserSession.userId = userId;
        UserSession.sessionId = sessionId;
        if (changed) {
            userInfo = null;
            resetAccountInfo();
        } else {
            // Same user: only the ids change in the current profile, so the loaded details stay
            // until the refresh below replaces them.
            accountInfo.userId = userId;
            accountInfo.sessionId = sessionId;
        }
        // Persisted before the refresh, so a restart during the request still restores this
        // session.
        persist();
        if (changed) {
            notifyListeners();
        }
        // Also for the same user: ModifyUserInfoTask saves the session after a profile change, and
        // the listeners hear of the changed profile when it arrives.
        refreshUserInfo(context);
    }

    /**
     * Keeps the profile after a local change (such as a newly bound mobile) and tells the
     * listeners.
     */
    public void saveAccountInfo(Context context) {
        persist();
        notifyListeners();
    }

    public void updateUserInfo(UserInfoData data) {
        userInfo = data;
        if (data != null && data.getAccountInfo() != null) {
            // The parsed profile replaces the current one but takes the session's ids, which are
            // the ones persisted.
            accountInfo = data.getAccountInfo();
            accountInfo.userId = userId;
            accountInfo.sessionId = sessionId;
        }
        // Listeners hear even for null data, which they receive as no profile.
        notifyListeners();
    }

    /**
     * Loads the profile from the server; the listeners hear of it when it arrives.
     */
    public void refreshUserInfo(Context context) {
        // Nothing is sent without a login, or before HttpManager has been set up in
        // AppInstance.onCreate.
        if (!isLoggedIn() || HttpManager.getInstance().getApi() == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("userId", Integer.toString(userId));
        map.put("sessionId", sessionId);
        String url = RequestSigner.buildUrl("https://api.gamecenter.example/user/nativeMyInfo/", map);
        // Captured so a reply for an earlier user is dropped. After a logout userId is 0, so a
        // late reply for user 5 no longer matches.
        final int requestedUserId = userId;
        HttpManager.getInstance().enqueue(false, null, new RequestConfig<>(url, UserInfoJson.class, false),
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            UserInfoJson json = ApiUrls.parseResponse(response, UserInfoJson.class);
                            // Only code 0 counts; an error code, a parse failure or a network
                            // failure leaves the profile as it was.
                            if (json != null && json.getCode() == 0 && requestedUserId == userId) {
                                updateUserInfo(json.getData());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     * Ends the login: the session is forgotten here and the saved login is not restored at the
     * next start.
     */
    public void logout(Context context) {
        userId = 0;
        sessionId = null;
        accountType = 0;
        accountId = null;
        userInfo = null;
        resetAccountInfo();
        // Persisting the cleared values means the constructor finds no login after a restart.
        persist();
        // LoginManager.restoreLogin restores by the saved login type; without one it does nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("lltk").apply();
        // Listeners get null, since userInfo was just cleared.
        notifyListeners();
    }

    public void setSignedIn(boolean signedIn) {
        // Changes the current profile only; no listener is told and nothing is persisted.
        accountInfo.setSigned(signedIn);
    }

    /**
     * One unread message has been read.
     */
    public void onMessageRead(Context context) {
        if (userInfo != null && userInfo.getUnreadMessage() > 0) {
            // Never goes below zero: with no unread messages nothing changes and no one is told.
            userInfo.setUnreadMessage(userInfo.getUnreadMessage() - 1);
            notifyListeners();
        }
    }

    /**
     * Opens the SDK browser on the bean recharge page.
     */
    public void startRecharge(Context context) {
        List<NameValuePair> params = QuavavelParams.buildParams(context, ServerUrls.getAdListUrl(context));
        params.add(new BasicNameValuePair("dest", "recharge"));
        QuavavelBrowser.postUrl(context, context.getString(R.string.label_mine_has_login_jallarel_bean_recharge),
                ServerUrls.getReportUrl(context), params, 5, null, null, 0);
    }

    public void addAccountListener(AccountListener listener) {
        // Null and repeated listeners are ignored, so each is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are views' owners, so they hear on the main thread (a login is saved on a pool
     * thread).
     */
    private void notifyListeners() {
        // Read now, so listeners get the profile as it was at this call even if it changes before
        // the post runs.
        final UserInfoData data = userInfo;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The copy-on-write list iterates a snapshot, so a listener may remove itself
                // during its callback.
                for (AccountListener listener : listeners) {
                    listener.onUserInfoChanged(data);
                }
            }
        });
    }

    private void resetAccountInfo() {
        accountInfo = new AccountInfo();
        accountInfo.userId = userId;
        accountInfo.sessionId = sessionId;
    }

    private void persist() {
        // prefs is null only when no Context existed at construction; a change then lasts until
        // the process ends.
        if (prefs != null) {
            prefs.edit().putInt("userId", userId).putString("sessionId", sessionId)
                    .putInt("accountType", accountType).putString("accountId", accountId).apply();
        }
    }
}
