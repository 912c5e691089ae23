/*
 * Builds a ListItem_Essay from a Gson element. It converts the element to an org.json JSONObject
 * through its string form and feeds that, plus AppInstance.getInstance(), to the new item's
 * newInstanceConstructor.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Essay implements JsonDeserializer<ListItem_Essay> {
    @Override
    public ListItem_Essay deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // A non-object element triggers an uncaught IllegalStateException in getAsJsonObject.
            // A JSONException is swallowed, leaving jsonObject null when newInstanceConstructor is
            // called.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Essay listItem_essay = new ListItem_Essay();
        listItem_essay.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_essay;
    }
}
