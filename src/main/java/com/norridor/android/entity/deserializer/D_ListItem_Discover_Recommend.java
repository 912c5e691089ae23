/*
 * Gson deserializer yielding ListItem_Discover_Recommend. It reparses the element's text as an
 * org.json JSONObject and passes it, with AppInstance.getInstance(), to the newInstanceConstructor
 * of a new item, which this method then returns.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Discover_Recommend;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Discover_Recommend implements JsonDeserializer<ListItem_Discover_Recommend> {
    @Override
    public ListItem_Discover_Recommend deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // Failure to build the JSONObject is silently ignored, and the item is then built from
            // a null jsonObject. Input that is not a JSON object throws IllegalStateException from
            // getAsJsonObject, uncaught.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Discover_Recommend listItem_discover_recommend = new ListItem_Discover_Recommend();
        listItem_discover_recommend.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_discover_recommend;
    }
}
