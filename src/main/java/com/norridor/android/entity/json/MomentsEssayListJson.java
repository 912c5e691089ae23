/*
 * Binds "d" as a plain JSON array of ListItem_Essay, not CommonListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;

import java.util.List;

public class MomentsEssayListJson extends JsonBaseImpl<List<ListItem_Essay>> {
}
