/*
 * Binds "d" to a CommonListData of ListItem_DailyQuestion, so Gson knows both type levels.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;
import com.norridor.android.entity.deserializer.primitive.ListItem_DailyQuestion;

public class DailyQuestionListJson extends JsonBaseImpl<CommonListData<ListItem_DailyQuestion>> {
}
