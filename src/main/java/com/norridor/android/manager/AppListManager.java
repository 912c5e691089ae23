/*
 * Remembers app ids in first-added order in a LinkedHashSet, mirrored to preferences as a
 * comma-joined string and loaded once when the singleton is built. add writes the whole set back
 * only when the id is positive and new. getAppItems turns the ids into IndexAppItem objects
 * holding nothing but their id.
 */
package com.norridor.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norridor.android.entity.primitive.IndexAppItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户进入过的游戏社区列表 (AppDetailFragment 记下), 保存在本地
 */
public class AppListManager {

    private static final String PREFS_NAME = "my_app_list";
    private static final String KEY_APP_IDS = "appIds";

    private static AppListManager instance;

    private final SharedPreferences prefs;
    private final Set<Integer> appIds = new LinkedHashSet<>();

    private AppListManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Example: the stored "12,7" loads as ids 12 then 7, keeping that order.
        for (String id : TextUtils.split(prefs.getString(KEY_APP_IDS, ""), ",")) {
            appIds.add(Integer.parseInt(id));
        }
    }

    public static synchronized AppListManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppListManager(context);
        }
        return instance;
    }

    public synchronized void add(int appId) {
        // Set.add returns false for a duplicate, so a repeated id causes no write; ids of 0 or
        // less are ignored.
        if (appId > 0 && appIds.add(appId)) {
            prefs.edit().putString(KEY_APP_IDS, TextUtils.join(",", appIds)).apply();
        }
    }

    public synchronized boolean hasApp(int appId) {
        return appIds.contains(appId);
    }

    public synchronized List<IndexAppItem> getAppItems() {
        List<IndexAppItem> items = new ArrayList<>();
        for (int appId : appIds) {
            IndexAppItem item = new IndexAppItem();
            item.setAppId(appId);
            items.add(item);
        }
        return items;
    }
}
