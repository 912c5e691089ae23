/*
 * Gson deserializer that bridges to org.json for AppDownloadTaskVo. The element's text is reparsed
 * into a JSONObject, and a new AppDownloadTaskVo receives it through newInstanceConstructor
 * together with AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_AppDownloadTaskVo implements JsonDeserializer<AppDownloadTaskVo> {

    @Override
    public AppDownloadTaskVo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // Only JSONException is swallowed here, and then jsonObject remains null while the
            // null is still passed on. A non-object element throws IllegalStateException from
            // getAsJsonObject instead.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        AppDownloadTaskVo appDownloadTaskVo = new AppDownloadTaskVo();
        appDownloadTaskVo.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return appDownloadTaskVo;
    }
}
