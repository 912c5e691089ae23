/*
 * Binds "d" to a CommonListData of ListItem_Essay, unlike MomentsEssayListJson's plain array.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Essay;

public class MyEssayListJson extends JsonBaseImpl<CommonListData<ListItem_Essay>> {
}
