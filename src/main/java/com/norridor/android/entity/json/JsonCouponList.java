/*
 * Fixes the payload type so Gson binds "d" to DataCouponList.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataCouponList;

public class JsonCouponList extends JsonBaseImpl<DataCouponList> {
}
