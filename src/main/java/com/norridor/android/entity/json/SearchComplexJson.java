/*
 * Binds "d" to a CommonListData of ListItem_Search_Complex, resolving both type arguments for
 * Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.primitive.ListItem_Search_Complex;

public class SearchComplexJson extends JsonBaseImpl<CommonListData<ListItem_Search_Complex>> {
}
