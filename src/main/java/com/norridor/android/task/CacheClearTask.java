/*
 * Clears the image cache through CacheCleaner off the main thread, then hands the byte count that
 * CacheCleaner returns to the callback on the main thread.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.norridor.android.j.cache.CacheCleaner;
import com.norridor.android.task.callback.ResultCallback;

/**
 * 清空图片缓存, 结果为删除的字节数
 */
public class CacheClearTask extends AsyncTask<Void, Void, Long> {

    private Context context;
    private ResultCallback<Long> callback;

    public CacheClearTask(Context context, ResultCallback<Long> callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return CacheCleaner.clearCache(context);
    }

    @Override
    protected void onPostExecute(Long deleted) {
        // A null callback is allowed; the cache is still cleared and the result is dropped.
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }
}
