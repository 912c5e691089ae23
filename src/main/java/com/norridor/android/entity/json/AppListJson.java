/*
 * Binds "d" to a CommonListData of ListItem_App, the same payload as JsonLittleGame.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;

public class AppListJson extends JsonBaseImpl<CommonListData<ListItem_App>> {
}
