/*
 * Fixes the payload type so Gson binds "d" to DataMissionList.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataMissionList;

public class RewardHistoryJson extends JsonBaseImpl<DataMissionList> {
}
