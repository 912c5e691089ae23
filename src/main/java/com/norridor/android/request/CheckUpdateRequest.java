/*
 * Update-check request that sends the channel id, the app version code and a fixed appId to the
 * client update endpoint, with results typed as JsonCheckUpdate.
 */
package com.norridor.android.request;

import android.content.Context;

import com.norridor.android.AppInstance;
import com.norridor.android.entity.json.JsonCheckUpdate;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class CheckUpdateRequest extends BaseApiRequest<JsonCheckUpdate> {
    public CheckUpdateRequest(Context context, ResponseListener<JsonCheckUpdate> listener) {
        super("check_update", context, JsonCheckUpdate.class, "https://api.example/client/nativeCommonClientUpdate/",
                null, listener);

        // With a null context params stay null, since reading the version code needs a Context.
        if (context != null) {
            String chnKey = Integer.toString(AppInstance.getInstance().getChannelId());
            String verCode = String.valueOf(DeviceInfo.getVersionCode(context));

            Map<String, String> params = new HashMap<>();
            params.put("chn", chnKey);
            params.put("vc", verCode);
            params.put("appId", "6");
            setParams(params);
        }
    }
}
