/*
 * Keeps two separate lists under different keys of the same "search_history" preferences, each
 * loaded once as a JSON array when its singleton is first built. addHistory puts a trimmed keyword
 * at the front and cuts the list to ten. Every change rewrites the whole array and then notifies
 * observers on the calling thread. getHistory hands out a copy, so callers cannot change the
 * stored list.
 */
package com.norridor.android.history;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;

/**
 * A search history: the latest keywords, newest first and each once, kept in preferences.
 * Observers hear when it changes. The app search and the user search keep one each.
 */
public class CacheHistory extends Observable {

    private static final int MAX_SIZE = 10;

    private static CacheHistory instance;
    private static CacheHistory userSearchInstance;

    private final SharedPreferences prefs;
    private final String key;
    private final List<String> history = new ArrayList<String>();

    /**
     * Stored JSON that cannot be read leaves the history empty or partly loaded; the next save
     * overwrites it.
     */
    private CacheHistory(Context context, String key) {
        this.prefs = context.getApplicationContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
        this.key = key;
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (Exception e) {
        }
    }

    public static synchronized CacheHistory getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHistory(context, "search");
        }
        return instance;
    }

    /**
     * The history of the user search.
     */
    public static synchronized CacheHistory getUserSearchHistory(Context context) {
        if (userSearchInstance == null) {
            userSearchInstance = new CacheHistory(context, "user_search");
        }
        return userSearchInstance;
    }

    public synchronized void addHistory(String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        keyword = keyword.trim();
        // Removing first keeps each keyword once; example: [a, b, c] plus b becomes [b, a, c].
        history.remove(keyword);
        history.add(0, keyword);
        // Drops the oldest entries from the tail; with ten stored, adding a new keyword removes
        // the last one.
        while (history.size() > MAX_SIZE) {
            history.remove(history.size() - 1);
        }
        save();
    }

    public synchronized List<String> getHistory() {
        return new ArrayList<String>(history);
    }

    public synchronized void clearHistory() {
        history.clear();
        save();
    }

    private void save() {
        prefs.edit().putString(key, new JSONArray(history).toString()).apply();
        setChanged();
        notifyObservers();
    }
}
