/*
 * Binds "d" to a CommonListData of ListItem_UserAvatar, resolving both type arguments for Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.primitive.ListItem_UserAvatar;

public class UserAvatarListJson extends JsonBaseImpl<CommonListData<ListItem_UserAvatar>> {
}
