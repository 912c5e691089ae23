/*
 * Same request flow as BaseApiRequest, but params are handed to RequestConfig beside the URL
 * rather than passed to RequestSigner.buildUrl. execute lets RequestSigner.putSignature work on
 * the params map, builds a RequestConfig from url, entity class and params, cancels any earlier
 * call and enqueues this object as the Retrofit callback. The listener then hears onSuccess for
 * server code 0 and onError for anything else.
 */
package com.norridor.android.request;

import android.content.Context;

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

public class ContextApiRequest<JsonEntity extends ResponseData> implements Request,
        Callback<ResponseBody> {
    private String action;
    private Context context;
    private Class<JsonEntity> entityClass;
    private String url;
    private Map<String, String> params;
    private ResponseListener<JsonEntity> listener;
    private RequestConfig<JsonEntity> request;
    private Call call;

    /**
     * Context comes first here, unlike BaseApiRequest; it is used only to load the network error
     * string.
     */
    public ContextApiRequest(Context context, String action, Class<JsonEntity> entityClass, String
            url, Map<String,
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
        // Signing works on the caller's map itself, since its result is not used, so whatever it
        // adds stays in that map after execute; a null map skips signing and reaches RequestConfig
        // as null.
        if (params != null) {
            RequestSigner.putSignature(params);
        }

        request = new RequestConfig<>(url, entityClass, params);
        if (call != null) {
            call.cancel();
        }

        call = HttpManager.getInstance().enqueue(true, call, request, this);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (listener != null) {
            listener.onError(action, -1, context
                    .getString(R.string.network_error));
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseListener<JsonEntity> myListener = listener;
        try {
            // A non-2xx response is reported with the HTTP status as the error code, e.g. 404, and
            // the body is not parsed.
            if (null != myListener && !response.isSuccessful()) {
                // HTTP错误没有响应体, 按网络错误回调, 错误码为HTTP状态码
                myListener.onError(action, response.code(), context.getString(R.string.network_error));
            } else if (null != myListener) {
                ResponseData jsonBase = ApiUrls.parseResponse(response, request.getResponseType());
                // If parsing yields null the listener gets no call.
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
            // Catch all exceptions here
        }
    }
}
