/*
 * Keeps two JSON arrays in the "essay_red_dot" preferences: for each app and list type, the newest
 * post time seen, and the per-app unread flags last saved. saveReadTime updates one entry in place
 * or appends it, and getAppTimeStamps returns the raw stored string. It also holds a set of
 * subscriber objects that unregister removes from. All preference writes use apply, so they finish
 * asynchronously.
 */
package com.norridor.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.norridor.android.AppInstance;
import com.norridor.android.entity.local.EssayListState;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区帖子小红点的本地记录: 各游戏帖子列表最后看到的帖子时间 (由 ReadTimeReporter 记下, NewEssayListenerService
 * 发给服务端), 以及服务端返回的小红点状态
 */
public class EventBus {

    private static final String PREFS_NAME = "essay_red_dot";
    private static final String KEY_TIMESTAMPS = "appTimeStamps";
    private static final String KEY_APP_DOTS = "appDots";

    private static EventBus instance;

    private final java.util.Set<Object> subscribers = new java.util.HashSet<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * JSON数组 [{appId, type, timestamp}], 没有记录时为空串
     */
    public String getAppTimeStamps() {
        // Reads through the application context, so it needs no context from the caller.
        return prefs(AppInstance.getInstance()).getString(KEY_TIMESTAMPS, "");
    }

    /**
     * 记下一个游戏某类帖子列表中最新帖子的时间
     */
    public synchronized void saveReadTime(Context context, int appId, int type, long timestamp) {
        try {
            String stored = prefs(context).getString(KEY_TIMESTAMPS, "");
            JSONArray array = stored.length() == 0 ? new JSONArray() : new JSONArray(stored);
            JSONObject item = null;
            // Scans the whole array; if duplicates exist, the last match is the one updated.
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (json.optInt("appId") == appId && json.optInt("type") == type) {
                    item = json;
                }
            }
            // First time for this app and type: a new entry is appended, so later calls find and
            // update it.
            if (item == null) {
                item = new JSONObject();
                item.put("appId", appId);
                item.put("type", type);
                array.put(item);
            }
            // Overwrites rather than keeping the larger value, so an older timestamp passed in
            // replaces a newer one.
            item.put("timestamp", timestamp);
            prefs(context).edit().putString(KEY_TIMESTAMPS, array.toString()).apply();
        } catch (Throwable t) {
        }
    }

    /**
     * Replaces the whole stored array, so apps missing from states lose their flags; null states
     * store an empty array.
     */
    public void saveAppDots(Context context, List<EssayListState> states) {
        JSONArray array = new JSONArray();
        try {
            if (states != null) {
                for (EssayListState state : states) {
                    JSONObject json = new JSONObject();
                    json.put("appId", state.getAppId());
                    json.put("newsEssayDot", state.isNewsHasUnread());
                    json.put("activityEssayDot", state.isActivityHasUnread());
                    array.put(json);
                }
            }
        } catch (Throwable t) {
        }
        // Outside the try, so the stored value is always replaced, even when building stops
        // partway.
        prefs(context).edit().putString(KEY_APP_DOTS, array.toString()).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** MainActivity unregisters itself when it is destroyed. */
    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
