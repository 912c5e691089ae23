/*
 * Same payload as AppListJson, reached through CommonListJson of ListItem_App.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.deserializer.primitive.ListItem_App;

public class JsonLittleGame extends CommonListJson<ListItem_App> {
}
