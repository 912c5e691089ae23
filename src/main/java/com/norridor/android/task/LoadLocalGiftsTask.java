/*
 * Reads every gift saved in the local GiftCache off the main thread and reports to a
 * LocalGiftsCallback. onLoadStart fires on the main thread before the query, and onGiftsLoaded
 * fires with the result afterwards. Failures in either the query or the callback are swallowed.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.norridor.android.data.gift.GiftCache;
import com.norridor.android.entity.primitive.ListItem_Gift_LocalGift;

import java.util.List;

public class LoadLocalGiftsTask extends AsyncTask<Object, Void, List<ListItem_Gift_LocalGift>> {
    private Context context;
    private LocalGiftsCallback callback;

    public LoadLocalGiftsTask(Context context, LocalGiftsCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * 读取本地保存的礼包
     */
    protected List<ListItem_Gift_LocalGift> loadGifts(Object... params) {
        // An exception during the query leaves gifts null, so the callback can receive null rather
        // than an empty list.
        List<ListItem_Gift_LocalGift> gifts = null;
        try {
            gifts = GiftCache.getInstance(context)
                    .queryAll();
        } catch (Exception e) {

        }

        return gifts;
    }

    /**
     * 将结果回调到主线程
     *
     * @param resultList 请求结果
     */
    protected void deliverGifts(List<ListItem_Gift_LocalGift> resultList) {
        super.onPostExecute(resultList);
        // Exceptions thrown by the callback itself are swallowed here, so they never reach the
        // task.
        try {
            if (callback != null) {
                callback.onGiftsLoaded(resultList);
            }
        } catch (Throwable e) {

        }
    }

    @Override
    protected List<ListItem_Gift_LocalGift> doInBackground(Object... params) {
        return loadGifts(params);
    }

    @Override
    protected void onPostExecute(List<ListItem_Gift_LocalGift> resultList) {
        deliverGifts(resultList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the main thread before doInBackground, which lets the callback show
        // a loading state first.
        if (callback != null) {
            callback.onLoadStart();
        }
    }

    /**
     * Receives the start and finish signals of the load, both on the main thread.
     */
    public interface LocalGiftsCallback {
        void onLoadStart();

        void onGiftsLoaded(List<ListItem_Gift_LocalGift> gifts);
    }
}
