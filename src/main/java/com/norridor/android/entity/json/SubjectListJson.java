/*
 * Binds "d" to a CommonListData of ListItem_Subject for Gson.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.primitive.ListItem_Subject;

public class SubjectListJson extends JsonBaseImpl<CommonListData<ListItem_Subject>> {
}
