/*
 * Fixes the payload type so Gson binds "d" to DataSignReward.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataSignReward;

public class JsonSignReward extends JsonBaseImpl<DataSignReward> {
}
