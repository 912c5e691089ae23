/*
 * Stores at most one login record per app package and record type in private preferences, keyed as
 * "type:package". Lookups read one key directly, while the list and latest-record queries scan
 * every key with the type's prefix. The type-0 records serve as the cross-app "recently switched
 * account" history.
 */
package net.jallarel.quavavel.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jallarel.quavavel.android.model.AppRecord;

/**
 * 跨应用的最近登录记录，按应用包名及记录类型保存（类型 0 为最近切换账号的记录）
 */
public class AccountManager2 {

    private static AccountManager2 instance;

    private final SharedPreferences preferences;

    private AccountManager2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("quavavel_records", Context.MODE_PRIVATE);
    }

    public static synchronized AccountManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager2(context);
        }
        return instance;
    }

    /**
     * E.g. type 0 and package "com.a" give "0:com.a"; the colon stops type 1 from matching keys of
     * type 10.
     */
    private static String key(String pkg, int type) {
        return type + ":" + pkg;
    }

    /**
     * Saving again for the same package and type overwrites the earlier record. A record without a
     * package name is dropped silently.
     */
    public void saveRecord(AppRecord record, int type) {
        if (record != null && record.getPackageName() != null) {
            preferences.edit().putString(key(record.getPackageName(), type), record.toJson()).apply();
        }
    }

    public AppRecord getRecord(String pkg, int type) {
        // A missing key gives null instead of an empty record.
        String json = preferences.getString(key(pkg, type), null);
        return json == null ? null : new AppRecord(json);
    }

    public AppRecord findRecord(String pkg, int type) {
        return getRecord(pkg, type);
    }

    /**
     * 指定类型的全部记录
     */
    public List<AppRecord> getAccounts(int type) {
        List<AppRecord> records = new ArrayList<>();
        String prefix = type + ":";
        // Only String values whose keys start with the exact prefix are parsed. The order follows
        // the preferences map, so callers must not rely on it.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                records.add(new AppRecord((String) entry.getValue()));
            }
        }
        return records;
    }

    /**
     * 最近切换账号的记录（类型 0 中最新的一条）
     */
    public AppRecord getCurrentAccount() {
        AppRecord latest = null;
        for (AppRecord record : getAccounts(0)) {
            // The strict comparison means that on equal timestamps the record seen first in the
            // map is kept. Returns null when no type-0 record exists.
            if (latest == null || record.getTimestamp() > latest.getTimestamp()) {
                latest = record;
            }
        }
        return latest;
    }

    public void clearRecentRecord() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            // Only type-0 keys are removed; records of other types are kept, and the removals are
            // applied together in one edit.
            if (key.startsWith("0:")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
