/*
 * Binds "d" to a CommonListData of ListItem_Message, the same payload as MessageListJson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;

public class MyCommentListJson extends JsonBaseImpl<CommonListData<ListItem_Message>> {
}
