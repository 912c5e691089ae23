/*
 * Binds "d" to a CommonListData holding ListItem_Article_Detail items, fixing both type levels for
 * Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_Article_Detail;

public class ArticleListJson extends JsonBaseImpl<CommonListData<ListItem_Article_Detail>> {
}
