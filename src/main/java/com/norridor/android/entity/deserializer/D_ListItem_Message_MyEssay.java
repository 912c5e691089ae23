/*
 * Gson deserializer for ListItem_Message_MyEssay. It re-encodes the element as text, parses it
 * into an org.json JSONObject, and hands that object and AppInstance.getInstance() to a new item's
 * newInstanceConstructor.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message_MyEssay;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Message_MyEssay implements JsonDeserializer<ListItem_Message_MyEssay> {
    @Override
    public ListItem_Message_MyEssay deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // Parse errors are swallowed, so newInstanceConstructor may receive null. An element
            // that is not a JSON object throws IllegalStateException from getAsJsonObject, which
            // escapes this method.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Message_MyEssay listItem_message = new ListItem_Message_MyEssay();
        listItem_message.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_message;
    }
}
