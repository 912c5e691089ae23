/*
 * IntentService that asks the server for red-dot notices for each intent it handles. It sends the
 * app timestamps held by EventBus and gives the returned app dot states back to EventBus to save.
 * No request goes out when there are no timestamps, and request errors are ignored.
 */
package com.norridor.android.svcs;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.norridor.android.entity.data.DataEssayListNotice;
import com.norridor.android.entity.json.JsonEssayListNotice;
import com.norridor.android.entity.local.EssayListState;
import com.norridor.android.manager.EventBus;
import com.norridor.android.request.ContextApiRequest;
import com.norridor.android.request.callback.ResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewEssayListenerService extends IntentService implements ResponseListener<JsonEssayListNotice> {

    public NewEssayListenerService() {
        // Names the worker thread that onHandleIntent runs on.
        super("red_dot_listener");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 请求检测小红点
        Map<String, String> params = getRequestParams();
        // Null params mean EventBus holds no timestamps, so no request is made.
        if (params != null) {
            new ContextApiRequest<JsonEssayListNotice>(this, "request_essay_list", JsonEssayListNotice.class,
                    "http://api.service.example/essay/nativeCommunityRedDot/", params, this).execute();
        }
    }

    @Override
    public void onSuccess(String tag, JsonEssayListNotice response) {
        // A null response or null data saves nothing; the dot list is passed on as it was
        // returned, even if null.
        if (response != null) {
            DataEssayListNotice notice = response.getData();
            if (notice != null) {
                List<EssayListState> states = notice.getAppDots();
                EventBus.getInstance().saveAppDots(this, states);
            }
        }
    }

    @Override
    public void onError(String tag, int code, String message) {

    }

    private Map<String, String> getRequestParams() {
        String appTimeStamps = EventBus.getInstance().getAppTimeStamps();
        Map<String, String> params = new HashMap<String, String>();
        // A null or empty timestamp string turns the result into null, which onHandleIntent treats
        // as "skip the request".
        if (TextUtils.isEmpty(appTimeStamps)) {
            params = null;
        } else {
            params.put("appTimeStamps", appTimeStamps);
        }
        return params;
    }

}
