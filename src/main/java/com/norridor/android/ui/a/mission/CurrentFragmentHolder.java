/*
 * Sends the share-mission request and hands its result to one registered NewHandMissionFragment,
 * through a lazily created, process-wide instance. requestShare builds userId and sessionId
 * parameters from UserSession, adds a signature under "key", cancels any earlier call and enqueues
 * a new one with this object as the Retrofit callback. onResponse parses the body and sends a null
 * parse to onFailure. On code 0 it asks the registered fragment to refresh, and any other code
 * shows a toast. The static instance keeps the fragment reference, so a fragment should call
 * setCallback when shown and clearCallback when it goes away.
 */
package com.norridor.android.ui.a.mission;

import android.content.Context;

import com.norridor.android.account.UserSession;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.util.RequestSigner;
import com.norridor.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrentFragmentHolder implements Callback<ResponseBody> {

    private RequestConfig<JsonBaseImpl> request;

    private static CurrentFragmentHolder instance;

    private NewHandMissionFragment callback;
    /**
     * Kept so the next requestShare can cancel it before enqueuing a replacement.
     */
    private Call call;

    private CurrentFragmentHolder() {
    }

    public static synchronized CurrentFragmentHolder getInstance() {
        if (instance == null) {
            instance = new CurrentFragmentHolder();
        }
        return instance;
    }

    public void requestShare(Context context) {

        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();

        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        // The signature covers only userId and sessionId, because it is computed before "key" is
        // added to the same map.
        String sign = RequestSigner.computeSign(params);
        params.put("key", sign);

        request = new RequestConfig<>("https://api.mobi.example/mission/nativeShareAppMission/", JsonBaseImpl.class,
                params);
        if (call != null) {
            call.cancel();
        }

        // The previous call is passed along with the new request, and the returned call becomes
        // the one the next request cancels.
        call = HttpManager.getInstance().enqueue(true, call, request, this);
    }

    public void setCallback(NewHandMissionFragment callback) {
        this.callback = callback;

    }

    public NewHandMissionFragment getCallback() {
        return callback;
    }

    public void clearCallback() {

        setCallback(null);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        ToastUtils.show("");
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        JsonBaseImpl body = ApiUrls.parseResponse(response, JsonBaseImpl.class);
        // A response that parses to null is handled as a failure with a null throwable.
        if (body == null) {
            onFailure(call, null);
            return;
        }

        // With no registered fragment the result is dropped, and no toast is shown for error codes
        // either.
        if (callback != null) {

            String msg = body.getMsg();
            int code = body.getCode();

            if (code == 0) {
                callback.refreshData();
            } else {

                ToastUtils.show(String.format("", code, msg));
            }
        }
    }
}
