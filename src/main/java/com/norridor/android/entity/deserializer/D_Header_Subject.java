/*
 * Produces a Header_Subject for Gson by rebuilding the element as an org.json JSONObject from its
 * string form. It then calls newInstanceConstructor on a fresh Header_Subject with that object and
 * AppInstance.getInstance().
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.Header_Subject;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_Header_Subject implements JsonDeserializer<Header_Subject> {
    @Override
    public Header_Subject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject jsonObject = null;
        try {
            // If JSONObject parsing fails, the exception is discarded and null is what
            // newInstanceConstructor receives. Non-object input fails earlier, in getAsJsonObject,
            // with an uncaught IllegalStateException.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        Header_Subject header_subject = new Header_Subject();
        header_subject.newInstanceConstructor(jsonObject, AppInstance.getInstance());
        return header_subject;
    }
}
