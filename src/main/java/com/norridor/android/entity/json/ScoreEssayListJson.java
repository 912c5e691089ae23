/*
 * Fixes the payload type so Gson binds "d" to AppScoreEssayListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.AppScoreEssayListData;

public class ScoreEssayListJson extends JsonBaseImpl<AppScoreEssayListData> {
}
