/*
 * Gson deserializer for ListItem_App. It re-encodes the Gson object as text, parses that into an
 * org.json JSONObject, and lets a new ListItem_App take it via newInstanceConstructor along with
 * AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_App implements JsonDeserializer<ListItem_App> {

    @Override
    public ListItem_App deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // The JSONException path leaves jsonObject null, and null is still handed on. An
            // element that is not an object throws IllegalStateException here, which this method
            // does not catch.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_App result = new ListItem_App();
        result.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return result;
    }
}
