/*
 * Gson deserializer returning ListItem_Message_Follower. It rebuilds the element as an org.json
 * JSONObject from its string form and calls the new item's newInstanceConstructor with that object
 * and AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message_Follower;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Message_Follower implements JsonDeserializer<ListItem_Message_Follower> {
    @Override
    public ListItem_Message_Follower deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // If this throws JSONException, the error is dropped and null goes on to
            // newInstanceConstructor. A non-object element instead fails in getAsJsonObject with
            // an IllegalStateException that propagates.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Message_Follower listItem_message = new ListItem_Message_Follower();
        listItem_message.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_message;
    }
}
