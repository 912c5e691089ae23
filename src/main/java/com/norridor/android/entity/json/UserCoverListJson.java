/*
 * Binds "d" to a CommonListData of ListItem_UserCover, resolving both type arguments for Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.primitive.ListItem_UserCover;

public class UserCoverListJson extends JsonBaseImpl<CommonListData<ListItem_UserCover>> {
}
