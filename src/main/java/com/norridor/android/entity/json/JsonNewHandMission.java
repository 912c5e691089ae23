/*
 * Fixes the payload type so Gson binds "d" to DataNewHandMission.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataNewHandMission;

public class JsonNewHandMission extends JsonBaseImpl<DataNewHandMission> {
}
