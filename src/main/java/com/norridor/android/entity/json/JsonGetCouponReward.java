/*
 * Fixes the payload type so Gson binds "d" to DataGetCouponReward.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataGetCouponReward;

public class JsonGetCouponReward extends JsonBaseImpl<DataGetCouponReward> {
}
