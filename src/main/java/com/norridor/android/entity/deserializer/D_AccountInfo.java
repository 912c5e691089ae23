/*
 * Builds an AccountInfo from a Gson element. The element is re-serialized and parsed again as an
 * org.json JSONObject, and that object is passed with AppInstance.getInstance() to a new
 * AccountInfo's parseJson.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.account.AccountInfo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class D_AccountInfo implements JsonDeserializer<AccountInfo> {
    @Override
    public AccountInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JSONObject jsonObject = null;
        try {
            // A non-object element makes getAsJsonObject throw IllegalStateException, which is not
            // caught. A JSONException is ignored, so jsonObject stays null and null reaches
            // parseJson.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.parseJson(jsonObject, AppInstance.getInstance());

        return accountInfo;
    }
}
