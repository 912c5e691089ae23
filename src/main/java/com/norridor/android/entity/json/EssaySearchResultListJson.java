/*
 * Fixes the payload type so Gson binds "d" to AppEssaySearchResultListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.AppEssaySearchResultListData;

public class EssaySearchResultListJson extends JsonBaseImpl<AppEssaySearchResultListData> {
}
