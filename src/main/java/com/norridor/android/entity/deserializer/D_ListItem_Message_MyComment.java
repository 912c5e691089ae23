/*
 * Converts a Gson element into a ListItem_Message_MyComment. The element's string form is parsed
 * into an org.json JSONObject, then passed with AppInstance.getInstance() to
 * newInstanceConstructor on the new item, which is returned.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message_MyComment;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Message_MyComment implements JsonDeserializer<ListItem_Message_MyComment> {
    @Override
    public ListItem_Message_MyComment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // A non-object element makes getAsJsonObject throw IllegalStateException, not caught
            // here. If JSONObject parsing throws, the exception is ignored and the item is built
            // from a null jsonObject.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Message_MyComment listItem_message = new ListItem_Message_MyComment();
        listItem_message.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_message;
    }
}
