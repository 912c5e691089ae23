/*
 * Deserializes a search result group whose "type" chooses what its "list" entries become. Types 1,
 * 2 and 3 give ListItem_App, ListItem_Gift and ListItem_Community, each rebuilt by
 * ApiUrls.fromJson from the entry's text, while 4 builds ListItem_Essay objects directly from
 * JSONObjects. Type, name and the collected list are stored on a new ListItem_Search_Complex,
 * which is returned even when parsing fails.
 */
package com.norridor.android.entity.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.norridor.android.AppInstance;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.primitive.ListItem_Community;
import com.norridor.android.entity.primitive.ListItem_Search_Complex;
import com.norridor.android.request2.ApiUrls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D_ListItem_Search_Complex implements JsonDeserializer<ListItem_Search_Complex> {
    @Override
    public ListItem_Search_Complex deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ListItem_Search_Complex result = new ListItem_Search_Complex();
        JSONObject jsonObject = null;
        try {
            // If this conversion throws JSONException, jsonObject remains null and the JsonUtils
            // lookups below receive null.
            jsonObject = new JSONObject(json.getAsJsonObject().toString());
        } catch (JSONException ignored) {
        }

        try {
            // Missing fields fall back to type 0 and an empty name. Any type outside 1 to 4
            // matches no case and leaves the list empty, yet type and name are still stored.
            int type = JsonUtils.getInt(jsonObject, "type", 0);
            String name = JsonUtils.getString(jsonObject, "name", "");
            // This raw list's element class depends on the type: for example, type 2 with three
            // entries yields three ListItem_Gift objects.
            List mInnerList = new ArrayList();
            // the "type" field decides which item class the "list" entries are parsed into
            switch (type) {
                case 1: {
                    int length;
                    // A missing "list" gives null and an empty one gives length 0. Both skip the
                    // loop and leave the list empty.
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list", (JSONArray) null);
                    if (null != jsonArray && (length = jsonArray.length()) > 0) {
                        for (int i = 0; i < length; i++) {
                            // Each entry is read as text with getString and rebuilt by
                            // ApiUrls.fromJson into this case's item class.
                            ListItem_App listItem_App = ApiUrls.fromJson(jsonArray.getString(i), ListItem_App.class);
                            mInnerList.add(listItem_App);
                        }
                    }
                }
                break;
                case 2: {
                    int length;
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list", (JSONArray) null);
                    if (null != jsonArray && (length = jsonArray.length()) > 0) {
                        for (int i = 0; i < length; i++) {
                            ListItem_Gift item = ApiUrls.fromJson(jsonArray.getString(i), ListItem_Gift.class);
                            mInnerList.add(item);
                        }
                    }
                }
                break;
                case 3: {
                    int length;
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list", (JSONArray) null);
                    if (null != jsonArray && (length = jsonArray.length()) > 0) {
                        for (int i = 0; i < length; i++) {
                            ListItem_Community item = ApiUrls.fromJson(jsonArray.getString(i), ListItem_Community.class);
                            mInnerList.add(item);
                        }
                    }
                }
                break;
                case 4: {
                    int length;
                    JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list", (JSONArray) null);
                    if (null != jsonArray && (length = jsonArray.length()) > 0) {
                        for (int i = 0; i < length; i++) {
                            // Unlike cases 1 to 3, each entry must be a JSONObject. getJSONObject
                            // throws JSONException otherwise, jumping to the catch below.
                            JSONObject object = jsonArray.getJSONObject(i);
                            ListItem_Essay item = new ListItem_Essay();
                            // Here the application context from AppInstance is passed rather than
                            // AppInstance.getInstance() itself, as the single-item deserializers
                            // do.
                            item.newInstanceConstructor(object , AppInstance.getInstance().getApplicationContext());
                            mInnerList.add(item);
                        }
                    }
                }
                break;
            }
            // These setters run only if every entry parsed. A JSONException from any entry skips
            // them, so the returned result keeps the state its no-argument constructor gave it and
            // the partly filled list is dropped.
            result.setType(type);
            result.setName(name);
            result.setList(mInnerList);
        } catch (JSONException ignored) {
        }

        return result;
    }
}
