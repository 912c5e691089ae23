/*
 * Drives paged loading for one screen. Each load asks the callback for a RequestConfig, queues it
 * through HttpManager and ends in finish through onResponse or onFailure. The call field marks the
 * current request: replies for any other call are dropped, which is how a newer load replaces an
 * older one. loaded, loading, refreshing and needRefresh carry state between calls. destroy drops
 * the callback, so later loads and late replies do nothing.
 */
package net.melvono.common.loader;

import android.content.Context;

import com.norridor.android.cache.CacheDatabase;

import java.util.TreeMap;

import net.melvono.common.data.ResponseData;
import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 远程数据加载器: 向回调要请求配置, 经 HttpManager 发出请求, 解析后交给回调.
 * 开启缓存时, 第一次加载先交出缓存中的上次结果, 成功的结果写入缓存.
 *
 * @param <T> 协议类型
 */
public class DataLoader<T extends ResponseData> implements Callback<ResponseBody> {

    /**
     * 加载过程的回调
     */
    public interface LoadCallback<T> {
        /**
         * @param refresh true: 从第一页重新加载; false: 加载下一页
         */
        RequestConfig<T> createRequest(boolean refresh);

        /**
         * Called with true when a load starts, again with fromCache true after cached data is
         * shown, and with false when the network reply ends.
         */
        void onLoadingChanged(boolean isLoading, boolean fromCache);

        /**
         * fromNetwork is false only for the cached result; errorCode is -1 when no reply could be
         * parsed.
         */
        void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode, T object);

        void onLoadComplete(boolean fromCache, boolean refresh);

        /**
         * Asked only after a failed or non-zero reply, to decide whether the error view is needed.
         */
        boolean hasData();

        void showErrorView();
    }

    private final Context context;
    private LoadCallback<T> callback;
    private ProtocolParser<T> parser;
    /**
     * Master switch: a request is cached only when this and the config's own isCacheable are both
     * true.
     */
    private final boolean shouldCache;

    /**
     * The request in flight; the callbacks compare against it by identity to ignore stale replies.
     */
    private Call<ResponseBody> call;
    /**
     * Config of the latest load, used to parse its reply and to build its cache key.
     */
    private RequestConfig<T> request;
    /**
     * Whether the latest load was a refresh, kept so finish can report it.
     */
    private boolean refreshing;
    private boolean loading;
    /**
     * Set after the first reply with code 0, or by setLoaded; until then a refresh shows cached
     * data first.
     */
    private boolean loaded;
    private boolean needRefresh;

    public DataLoader(Context context, LoadCallback<T> callback, ProtocolParser<T> parser, boolean shouldCache) {
        this.context = context;
        this.callback = callback;
        this.parser = parser;
        this.shouldCache = shouldCache;
    }

    /**
     * 还没有加载过时加载第一页
     */
    public void start() {
        // Skips the first-page load while one is running or after data has already arrived.
        if (!loaded && !loading) {
            load(true);
        }
    }

    /**
     * 从第一页重新加载, 取消正在进行的请求
     */
    public void reload() {
        // Unlike start and loadMore it has no guard, so it replaces a load that is still running.
        load(true);
    }

    /**
     * 加载下一页
     */
    public void loadMore() {
        // Ignored while any load runs, so repeated scrolling to the end does not queue duplicate
        // page requests.
        if (!loading) {
            load(false);
        }
    }

    /**
     * 标记过需要刷新时重新加载
     */
    public void refreshIfNeeded() {
        if (needRefresh && !loading) {
            // Cleared before loading, so one mark causes only one reload.
            needRefresh = false;
            load(true);
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        // With callback null, later loads return at once and late replies are dropped.
        loading = false;
        callback = null;
        parser = null;
    }

    private void load(boolean refresh) {
        if (callback == null) {
            return;
        }
        RequestConfig<T> config = callback.createRequest(refresh);
        // A null config means there is nothing to request, such as no further page; all state is
        // left unchanged.
        if (config == null) {
            return;
        }
        request = config;
        refreshing = refresh;
        loading = true;
        callback.onLoadingChanged(true, false);
        // The cache is read only on a refresh before any successful load, so the screen shows the
        // last stored first page while the network request runs.
        if (refresh && !loaded && isCacheable(config)) {
            T cached = parse(CacheDatabase.getInstance(context).query(cacheKey(config)));
            if (cached != null) {
                // Reported as a successful refresh that did not come from the network; loading is
                // then flagged again with fromCache true, because the network request is still
                // pending.
                callback.onLoadResult(false, true, true, cached.getCode(), cached);
                callback.onLoadingChanged(true, true);
                callback.onLoadComplete(true, true);
            }
        }
        try {
            call = HttpManager.getInstance().enqueue(true, call, config, this);
        } catch (Exception e) {
            // not initialised HttpManager: report as a failed request
            call = null;
            // call is null here and onFailure is passed null, so its identity check passes and
            // finish reports the failure right away, inside load.
            onFailure(null, e);
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Drops replies for a replaced call and any that arrive after destroy.
        if (call != this.call || callback == null) {
            return;
        }
        String body = null;
        try {
            if (response.body() != null) {
                // Reads the whole body; a read failure leaves body null, which is handled like an
                // unreadable reply.
                body = response.body().string();
            }
        } catch (Exception ignore) {
        }
        T result = parse(body);
        // Only code 0 counts as success: it marks loaded and caches the raw body text, not the
        // parsed object.
        if (result != null && result.getCode() == 0) {
            loaded = true;
            if (isCacheable(request)) {
                CacheDatabase.getInstance(context).put(cacheKey(request), body);
            }
        }
        finish(result);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (call != this.call || callback == null) {
            return;
        }
        finish(null);
    }

    private void finish(T result) {
        // The callback and refresh flag are copied to locals and the call and loading state are
        // reset before any callback runs, so callbacks see loading false and can start a new load.
        LoadCallback<T> cb = callback;
        boolean refresh = refreshing;
        this.call = null;
        loading = false;
        // isSuccess means the reply parsed, not that it succeeded: a reply with code 3 is reported
        // as success true with errorCode 3.
        cb.onLoadResult(true, result != null, refresh, result != null ? result.getCode() : -1, result);
        cb.onLoadingChanged(false, false);
        // The error view is shown only when the reply failed or had a non-zero code and the screen
        // has nothing to show.
        if ((result == null || result.getCode() != 0) && !cb.hasData()) {
            cb.showErrorView();
        }
        cb.onLoadComplete(false, refresh);
    }

    @SuppressWarnings("unchecked")
    private T parse(String json) {
        // Missing or empty text, or no parser after destroy, gives null instead of an exception.
        if (json == null || json.length() == 0 || parser == null) {
            return null;
        }
        try {
            // Parser exceptions are swallowed and count as a failed parse.
            return (T) parser.parseJson(json, request.getResponseType());
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isCacheable(RequestConfig<T> config) {
        return shouldCache && context != null && config.isCacheable();
    }

    private static String cacheKey(RequestConfig<?> config) {
        // The params are copied into a TreeMap so the key does not depend on map order: url u with
        // params {b=2, a=1} gives "u{a=1, b=2}".
        return config.getParams() == null ? config.getUrl()
                : config.getUrl() + new TreeMap<>(config.getParams());
    }
}
