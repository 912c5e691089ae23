/*
 * Gson deserializer for ListItem_Gift_Header. The incoming element is serialized back to text and
 * parsed into an org.json JSONObject, which a new ListItem_Gift_Header receives through
 * newInstanceConstructor along with AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift_Header;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Gift_Header implements JsonDeserializer<ListItem_Gift_Header> {
    @Override
    public ListItem_Gift_Header deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // A JSONException is discarded, so newInstanceConstructor may be called with null.
            // Elements that are not JSON objects throw IllegalStateException from getAsJsonObject,
            // which is not caught.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Gift_Header listItem_gift = new ListItem_Gift_Header();
        listItem_gift.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_gift;
    }
}
