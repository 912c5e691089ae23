/*
 * Holds one process-wide Retrofit setup and sends GET or form POST requests described by a
 * RequestConfig. init builds an OkHttpClient with a disk cache, fixed timeouts and two
 * interceptors, wraps it in Retrofit with the Gson converter, and creates the HttpApi proxy.
 * enqueue then picks an HttpApi method from the config's method code, cancels the previous call
 * and posts each result to UiThreadHandler. init has to run before enqueue or getApi, because api
 * stays null until then.
 */
package net.melvono.common.http;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.melvono.common.http.converter.GsonConverterFactory;
import net.youmi.android.libs.base.ui.UiThreadHandler;
import net.youmi.android.libs.common.network.HttpUtils;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class HttpManager {
    public static String EMPTY = "";
    /**
     * cacheFileName and cacheDir are read by buildClient, so init assigns them before it builds
     * the client.
     */
    private String cacheFileName;//缓存文件名字
    private String cacheDir;//缓存目录
    private String baseUrl;// Retrofit 中开放的参数#1
    private Gson gson;// Retrofit 中开放的参数#2
    /**
     * retrofit and api are replaced on every init call; an HttpApi obtained earlier is a proxy
     * built from the previous Retrofit and keeps using the old client.
     */
    private Retrofit retrofit; //主角
    private HttpApi api; //retrofit的接口
    private static HttpManager instance;//单例的

    /**
     * Creates the instance on first use; synchronized so that two threads calling first at the
     * same time still get the same object.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * 取消上一个请求, 按配置发起新的请求
     *
     * @param onBeforeRequest: 未使用
     * @param lastCall         :上一个请求, 会被取消
     * @param requestConfig    :自定义的 请求配置
     * @param callback         :call回调
     * @return :发起的请求; 请求方式未知时为传入的 lastCall
     */
    public synchronized Call enqueue(final boolean onBeforeRequest,
                                     Call<ResponseBody> lastCall,
                                     RequestConfig requestConfig,
                                     final Callback<ResponseBody> callback) {
        // Starting from lastCall means that when requestConfig is null, or its method is neither 0
        // nor 1, the already cancelled lastCall (or null) is returned and nothing new is sent.
        Call<ResponseBody> call = lastCall;
        if (lastCall != null) {
            lastCall.cancel();
        }
        if (requestConfig != null) {
            // Method 0 sends a GET with an empty query map, so the config's params are not added
            // to GET requests; method 1 sends the params as a url-encoded form body.
            switch (requestConfig.getMethod()) {
                case 0: // GET
                    call = getApi().get(requestConfig.getUrl(),
                            new HashMap<>());
                    break;
                case 1: // POST 表单
                    call = getApi().postForm(requestConfig.getUrl(),
                            requestConfig.getParams());
                    break;
            }
            // The comparison with lastCall keeps the just-cancelled call from being enqueued again
            // when no case matched.
            if (call != null && call != lastCall) {
                final Call<ResponseBody> innerCall = call;
                innerCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                        // The callback runs inside a Runnable handed to UiThreadHandler rather than
                        // directly, and a null callback is skipped.
                        UiThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(call, t);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                        UiThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResponse(call, response);
                                }
                            }
                        });
                    }
                });
            }
        }
        return call;
    }

    /**
     * 初始化参数
     */
    public void init(String baseUrl, Gson gson, String cacheDir, String cacheFileName) {
        // The four values must be set before buildClient runs, because the client reads cacheDir
        // and cacheFileName from these fields.
        this.baseUrl = baseUrl;
        this.gson = gson;
        this.cacheDir = cacheDir;
        this.cacheFileName = cacheFileName;
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofit = retrofitBuilder.baseUrl(this.baseUrl)
                .client(buildClient())
                .addConverterFactory(GsonConverterFactory.create(this.gson))
                .callbackExecutor(UiThreadHandler.getInstance())//用于处理Call的回调
                .build();
        // Calling init again rebuilds the client and the proxy; until the first call getApi
        // returns null.
        api = retrofit.create(HttpApi.class);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 接口
     */
    public HttpApi getApi() {
        return api;
    }

    public OkHttpClient buildClient() {
        // The cache lives at cacheDir/cacheFileName with a limit of 1024 * 1024 * 100 =
        // 104,857,600 bytes, that is 100 MiB.
        final File cacheFile = new File(cacheDir, cacheFileName);
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);
        Interceptor cacheInteceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response response = null;
                try {
                    Request request = chain.request();
                    // FORCE_NETWORK on the outgoing request tells OkHttp not to answer from the
                    // cache and to go to the server.
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                    response = chain.proceed(request);
                    CacheControl.Builder cacheBuilder = new CacheControl.Builder();
                    CacheControl cacheControl = cacheBuilder.noCache().build();
                    String cacheControlStr = cacheControl.toString();
                    response = response
                            .newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", cacheControlStr).build();

                } catch (Throwable e) {
                    // If proceed never produced a response the error is rethrown as an
                    // IOException, wrapping any non-IO throwable; if the failure came after a
                    // response existed, the original request is sent once more and that unmodified
                    // response is returned.
                    if (response == null) {
                        throw e instanceof IOException ? (IOException) e : new IOException(e);
                    }
                    response = chain.proceed(chain.request());
                }
                return response;
            }
        };
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // 10 * 1000 ms gives ten seconds each for connect, read and write.
        clientBuilder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);//超时设置 毫秒为单位
        clientBuilder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.cache(cache);//缓存
        // Application interceptors run in the order they are added, so HttpUtils.SERVER_SETTING
        // sees each request before the cache interceptor rewrites it.
        clientBuilder.addInterceptor(HttpUtils.SERVER_SETTING);
        clientBuilder.addInterceptor(cacheInteceptor);//add拦截器
        clientBuilder.retryOnConnectionFailure(true);//重连接
        return clientBuilder.build();
    }

    /**
     * HttpApi: GET 和 POST 表单请求
     */
    public interface HttpApi {
        @GET
        Call<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> fieldMap);
    }
}
