/*
 * Converts a Gson element into a ListItem_Gift. It does this by reparsing the element's JSON text
 * as an org.json JSONObject and handing it, with AppInstance.getInstance(), to
 * newInstanceConstructor on a new gift item.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Gift implements JsonDeserializer<ListItem_Gift> {
    @Override
    public ListItem_Gift deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // The catch covers only JSONException, after which jsonObject is null and still passed
            // on. An IllegalStateException from getAsJsonObject on a non-object element escapes to
            // the caller.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Gift listItem_gift = new ListItem_Gift();
        listItem_gift.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_gift;
    }
}
