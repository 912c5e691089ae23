/*
 * Fixes CommonListJson's element type so Gson builds ListItem_PersonalMsg items.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.deserializer.primitive.ListItem_PersonalMsg;

public class JsonPersonalMsgList extends CommonListJson<ListItem_PersonalMsg> {
}
