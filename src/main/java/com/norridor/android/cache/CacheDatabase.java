/*
 * Stores string values under string keys in one SQLite table, each row holding the key, the value
 * and the write time in milliseconds. Callers share one helper from getInstance, write through
 * put, which delegates to upsert (update by key, insert when nothing matched), and read through
 * query, which returns the value of the first row with that key. Database exceptions are swallowed
 * throughout, so failures show up only as false from put or null from query. onCreate builds the
 * table, and onUpgrade drops and rebuilds it when versions differ.
 */
package com.norridor.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 缓存SQLite
 */
public class CacheDatabase extends SQLiteOpenHelper {

    private static CacheDatabase instance = null;
    /**
     * These column names feed both the CREATE statement and every query, so changing one leaves an
     * existing table with the old columns until onUpgrade rebuilds it.
     */
    private final String keyColumn = "u";
    private final String valueColumn = "c";
    private final String timeColumn = "t";
    private final String[] columns = new String[]{keyColumn, valueColumn, timeColumn};

    public CacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared helper does not hold an Activity; only
            // the first caller's context is ever used.
            instance = new CacheDatabase(context.getApplicationContext(), "owan_cache.db", null, 1);
        }

        return instance;
    }

    private String createTableSql() {
        String format
                = "CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s INTEGER);";
        return String.format(Locale.getDefault(), format, "cache", keyColumn, valueColumn, timeColumn);
    }

    private String dropTableSql() {
        return "DROP TABLE IF EXISTS cache";
    }

    /**
     * 添加或者更新缓存key-value数据
     *
     * @param url  缓存的key
     * @param json 缓存的value
     */
    private boolean upsert(String url, String json) {
        // Stays false for a null or empty key, which skips the database entirely, and also when
        // any step throws.
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                if (sqLiteDatabase != null) {
                    // 先根据keyColumn进行更新操作
                    StringBuilder builder = new StringBuilder();
                    builder.append(keyColumn).append("=?");
                    String[] whereArgs = new String[]{url};
                    // update returns the count of changed rows; 0 means no row has this key, so
                    // the insert below runs, and insert reports failure as -1. Each call builds
                    // fresh values, so the time column records this write.
                    result = (sqLiteDatabase.update("cache", buildValues(url, json),
                            builder.toString(), whereArgs) != 0);
                    // 如果没有更新到记录，就插入
                    if (!result) {
                        result = (sqLiteDatabase.insert("cache", null,
                                buildValues(url, json)) != -1);

                    }
                }
            } catch (Throwable e) {
                // do nothing
            }
        }
        return result;
    }

    private ContentValues buildValues(String url, String json) {
        ContentValues values = new ContentValues();
        values.put(keyColumn, url);
        values.put(valueColumn, json);
        values.put(timeColumn, System.currentTimeMillis());
        return values;
    }

    /**
     * 获取url对应的json数据
     *
     * @param url
     */
    public String query(String url) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            if (sqLiteDatabase != null && !TextUtils.isEmpty(url)) {
                String selection = String.format("%s=?", keyColumn);
                String[] selectionArgs = new String[]{url};
                cursor = sqLiteDatabase.query("cache",
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);

                // Only the first matching row is read, in no set order; the time column is fetched
                // but not read here.
                if (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex(valueColumn));
                }
            }

        } catch (Throwable e) {
            // do nothing
        } finally {
            // Runs in finally so the cursor is released even when the read throws; the cursor
            // stays null when the key is empty.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                // do nothing
            }
        }

        return result;
    }

    /**
     * 外部接口。添加或者更新缓存
     *
     * @param key   url
     * @param value json数据
     */
    public boolean put(String key, String value) {
        return upsert(key, value);
    }

    @Override
    public synchronized void close() {
        try {
            if (getReadableDatabase() != null){
                getReadableDatabase().close();
            }
        } catch (Exception e) {
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(createTableSql());
        } catch (SQLException e) {
            // do nothing
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            try {
                // Dropping before recreating discards every cached row, so after an upgrade the
                // table starts empty.
                sqLiteDatabase.execSQL(dropTableSql());
                sqLiteDatabase.execSQL(createTableSql());
            } catch (Throwable e) {
                // do nothing
            }
        }
    }
}
