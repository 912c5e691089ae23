/*
 * Turns a Gson element into a DetailItem_App. It converts the element to an org.json JSONObject by
 * round-tripping its text, then passes that object and AppInstance.getInstance() to the new item's
 * newInstanceConstructor.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_DetailItem_App implements JsonDeserializer<DetailItem_App> {

    @Override
    public DetailItem_App deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // getAsJsonObject requires a JSON object and throws IllegalStateException otherwise. A
            // parse failure here is ignored, leaving jsonObject null for newInstanceConstructor.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        DetailItem_App detailItem_app = new DetailItem_App();
        detailItem_app.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return detailItem_app;
    }
}
