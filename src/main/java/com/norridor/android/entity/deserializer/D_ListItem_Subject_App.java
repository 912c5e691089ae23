/*
 * Creates a ListItem_Subject_App from a Gson element. The element is re-serialized and reparsed as
 * an org.json JSONObject, and the new item receives it with AppInstance.getInstance() through
 * newInstanceConstructor.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_Subject_App;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Subject_App implements JsonDeserializer<ListItem_Subject_App> {
    @Override
    public ListItem_Subject_App deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // getAsJsonObject throws IllegalStateException, uncaught, when the element is not an
            // object. A JSONException is ignored, so jsonObject can be null when handed to
            // newInstanceConstructor.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_Subject_App listItem_subject_app = new ListItem_Subject_App();
        listItem_subject_app.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_subject_app;
    }
}
