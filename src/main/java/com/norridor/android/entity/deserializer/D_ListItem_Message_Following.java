/*
 * Builds ListItem_Following objects for Gson. Each element is turned into JSON text and reparsed
 * as an org.json JSONObject, which a new ListItem_Following receives through
 * newInstanceConstructor with AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Following;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Message_Following implements JsonDeserializer<ListItem_Following> {
    @Override
    public ListItem_Following deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // Only JSONException is caught, and jsonObject then remains null and is still passed
            // on. getAsJsonObject throws IllegalStateException for input that is not an object,
            // and that is left to propagate.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Following listItem_message = new ListItem_Following();
        listItem_message.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_message;
    }
}
