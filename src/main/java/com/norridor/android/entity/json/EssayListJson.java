/*
 * Fixes the payload type so Gson binds "d" to AppEssayListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.AppEssayListData;

public class EssayListJson extends JsonBaseImpl<AppEssayListData> {
}
