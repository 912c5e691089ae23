/*
 * Produces a ListItem_Message from a Gson element. The element is re-serialized and parsed as an
 * org.json JSONObject, and a new ListItem_Message is given that object and
 * AppInstance.getInstance() through newInstanceConstructor.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Message implements JsonDeserializer<ListItem_Message> {
    @Override
    public ListItem_Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // getAsJsonObject needs an object element and otherwise throws IllegalStateException,
            // uncaught. Parsing failures are ignored, so jsonObject can be null when it reaches
            // newInstanceConstructor.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Message listItem_message = new ListItem_Message();
        listItem_message.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_message;
    }
}
