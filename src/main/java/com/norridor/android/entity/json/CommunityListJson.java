/*
 * Binds "d" to a CommonListData of ListItem_Community, resolving both type arguments for Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.primitive.ListItem_Community;

public class CommunityListJson extends JsonBaseImpl<CommonListData<ListItem_Community>> {
}
