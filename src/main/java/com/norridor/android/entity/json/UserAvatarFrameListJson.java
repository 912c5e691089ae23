/*
 * Binds "d" to a CommonListData of ListItem_ImageBox, resolving both type arguments for Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.primitive.ListItem_ImageBox;

public class UserAvatarFrameListJson extends JsonBaseImpl<CommonListData<ListItem_ImageBox>> {
}
