/*
 * Deserializer that produces ListItem_DailyQuestion objects for Gson. The element is turned into
 * an org.json JSONObject by reparsing its text, then passed with AppInstance.getInstance() to the
 * new item's newInstanceConstructor.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_DailyQuestion;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Essay_Wanted implements JsonDeserializer<ListItem_DailyQuestion> {
    @Override
    public ListItem_DailyQuestion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // When parsing throws JSONException, nothing is reported and jsonObject stays null for
            // the call below. getAsJsonObject throws IllegalStateException, not caught here, if
            // the element is not an object.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        ListItem_DailyQuestion listItem_dailyQuestion = new ListItem_DailyQuestion();
        listItem_dailyQuestion.newInstanceConstructor(jsonObject, AppInstance.getInstance());

        return listItem_dailyQuestion;
    }
}
