/*
 * Runs one API call and routes its outcome to a ResponseListener keyed by an action string.
 * execute passes url and params to RequestSigner.buildUrl, wraps the resulting URL in a
 * RequestConfig with the entity class, and enqueues it through HttpManager with this object as the
 * Retrofit callback. onFailure and onResponse then turn transport errors, HTTP errors and server
 * codes into onSuccess or onError. Subclasses fill params through setParams before execute runs.
 */
package com.norridor.android.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norridor.android.R;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.request.callback.Request;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.util.RequestSigner;

import java.util.Map;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;
import net.melvono.common.data.ResponseData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseApiRequest<JsonEntity extends ResponseData> implements Request,
        Callback<ResponseBody> {
    private String action;
    private Context context;
    private Class<JsonEntity> entityClass;
    private String url;
    private Map<String, String> params;
    private ResponseListener<JsonEntity> listener;
    /**
     * Config from the latest execute; onResponse reads its response type to parse the body.
     */
    private RequestConfig<JsonEntity> request;
    private Call call;

    public BaseApiRequest(@NonNull String action, Context context,
                          @NonNull Class<JsonEntity> entityClass, @NonNull String url, @NonNull Map<String,
            String> params,
                          ResponseListener<JsonEntity> listener) {
        this.action = action;
        this.context = context;
        this.entityClass = entityClass;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void execute() {
        // 参数签名并拼接到url
        String reqUrl = RequestSigner.buildUrl(url, params);
        request = new RequestConfig<>(reqUrl, entityClass);
        // A repeated execute cancels the previous in-flight call first, so only the newest call is
        // kept in the call field.
        if (call != null) {
            call.cancel();
        }
        call = HttpManager.getInstance().enqueue(true, call, request, this);
    }

    /**
     * Replaces the whole map. Subclasses call it from their constructor because they pass null to
     * super, and it must run before execute reads params.
     */
    protected void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Transport failures report code -1 with the localized network error text, not a server
        // message.
        if (listener != null) {
            listener.onError(action, -1, context
                    .getString(R.string.network_error));
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseListener<JsonEntity> myListener = listener;
        try {
            if (null != myListener && !response.isSuccessful()) {
                // HTTP错误没有响应体, 按网络错误回调, 错误码为HTTP状态码
                myListener.onError(action, response.code(), context.getString(R.string.network_error));
            } else if (null != myListener) {
                ResponseData jsonBase = ApiUrls.parseResponse(response, request.getResponseType());
                // A null parse result produces no callback at all. Code 0 means success and the
                // parsed object is cast to the entity type; any other code, e.g. 1001, goes to
                // onError with the server message.
                if (jsonBase != null) {
                    int i = jsonBase.getCode();
                    String msg = jsonBase.getMsg();
                    if (i == 0) {
                        listener.onSuccess(action, (JsonEntity) jsonBase);
                    } else {
                        listener.onError(action, i, msg);
                    }
                }
            }
        } catch (Exception e) {
            // 在此处捕获全部的异常，截断错误向上游传递
        }
    }
}
