/*
 * Persists one switch that selects the backup domain instead of the main one, so the choice
 * survives app restarts.
 */
package net.jallarel.quavavel.android.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主域名/备用域名的切换开关，保存在本地
 */
public class DomainConfig {

    private static DomainConfig instance;

    private final SharedPreferences preferences;

    private DomainConfig(Context context) {
        // Taking the application context keeps the long-lived singleton from holding on to an
        // Activity.
        preferences = context.getApplicationContext().getSharedPreferences("quavavel_domain", Context.MODE_PRIVATE);
    }

    public static synchronized DomainConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DomainConfig(context);
        }
        return instance;
    }

    public boolean isAltDomain() {
        // Defaults to false, so the main domain is used until setAltDomain(true) has been called.
        return preferences.getBoolean("alt_domain", false);
    }

    public void setAltDomain(boolean altDomain) {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // isAltDomain() call right after it already sees the new value.
        preferences.edit().putBoolean("alt_domain", altDomain).apply();
    }
}
