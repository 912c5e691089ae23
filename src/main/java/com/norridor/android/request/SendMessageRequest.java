/*
 * Builds the parameter map for the send-message endpoint from user id, optional session id and
 * phone, a numeric type and an optional calling-code prefix, then hands it to BaseApiRequest
 * through setParams.
 */
package com.norridor.android.request;

import android.content.Context;
import android.text.TextUtils;

import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.request.callback.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class SendMessageRequest extends BaseApiRequest<JsonBaseImpl> {
    public SendMessageRequest(Context context, int uid, String sessionId, String phone, int action,
                              DataCallCode dataCallCode, ResponseListener<JsonBaseImpl> listener) {
        // The int action argument is sent as the type parameter; the listener action is always
        // get_message.
        super("get_message", context, JsonBaseImpl.class, "https://api.example/user/nativeSendMessage/", null,
                listener);
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(uid));
        if (!TextUtils.isEmpty(sessionId))
            params.put("sessionId", sessionId);
        if (!TextUtils.isEmpty(phone))
            params.put("mobile", phone);
        params.put("type", Integer.toString(action));
        // dataCallCode must be non-null; an empty prefix leaves callingCode out.
        if (!TextUtils.isEmpty(dataCallCode.getPrefix()))
            params.put("callingCode", dataCallCode.getPrefix());
        setParams(params);
    }
}
