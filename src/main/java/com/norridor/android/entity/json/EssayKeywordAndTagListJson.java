/*
 * Fixes the payload type so Gson binds "d" to EssayKeywordAndTagListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.EssayKeywordAndTagListData;

public class EssayKeywordAndTagListJson extends JsonBaseImpl<EssayKeywordAndTagListData> {
}
