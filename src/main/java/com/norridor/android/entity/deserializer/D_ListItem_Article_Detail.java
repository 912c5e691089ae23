/*
 * Creates a ListItem_Article_Detail from a Gson element. The element is converted to its JSON text
 * and parsed again as an org.json JSONObject, which newInstanceConstructor receives with
 * AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Article_Detail;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Article_Detail implements JsonDeserializer<ListItem_Article_Detail> {

    @Override
    public ListItem_Article_Detail deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // getAsJsonObject throws IllegalStateException for arrays or primitives, and that
            // propagates to Gson. A JSONException is ignored, so the call below may get a null
            // jsonObject.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Article_Detail result = new ListItem_Article_Detail();
        result.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return result;
    }
}
