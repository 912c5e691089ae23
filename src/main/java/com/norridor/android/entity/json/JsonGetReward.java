/*
 * Fixes the payload type so Gson binds "d" to DataGetReward.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataGetReward;

public class JsonGetReward extends JsonBaseImpl<DataGetReward> {
}
