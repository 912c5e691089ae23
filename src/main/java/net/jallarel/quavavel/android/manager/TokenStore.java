/*
 * Stores one login token per key in private preferences; callers pass the account name as the key,
 * so each saved account can log in again by token.
 */
package net.jallarel.quavavel.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按账号名保存的登录 token
 */
public class TokenStore {

    private static TokenStore instance;

    private final SharedPreferences preferences;

    private TokenStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("quavavel_tokens", Context.MODE_PRIVATE);
    }

    public static synchronized TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context);
        }
        return instance;
    }

    public String getToken(String uid) {
        // A null key returns null directly, without touching the preferences.
        return uid == null ? null : preferences.getString(uid, null);
    }

    public void saveToken(String uid, String token) {
        if (uid != null) {
            // A null key is ignored. A new token for the same account overwrites the old one.
            preferences.edit().putString(uid, token).apply();
        }
    }

    public void removeToken(String uid) {
        if (uid != null) {
            preferences.edit().remove(uid).apply();
        }
    }
}
