/*
 * Adapts Gson to the org.json construction path. The Gson object is printed back to JSON text,
 * reparsed as a JSONObject, and passed to ListItem_Score_Essay.newInstanceConstructor with the
 * application instance as context.
 */
package com.norridor.android.entity.deserializer.primitive;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Score_Essay implements JsonDeserializer<ListItem_Score_Essay> {

    @Override
    public ListItem_Score_Essay deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObj = json.getAsJsonObject();

        JSONObject jObj;
        try {
            // If reparsing fails, null is passed on instead of throwing.
            jObj = new JSONObject(jsonObj.toString());
        } catch (JSONException e) {
            jObj = null;
        }

        ListItem_Score_Essay essay = new ListItem_Score_Essay();
        essay.newInstanceConstructor(jObj, AppInstance.getInstance());
        // The fresh instance is returned; whatever newInstanceConstructor returns is not used.
        return essay;
    }
}
