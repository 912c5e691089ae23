/*
 * Fixes the payload type so Gson binds "d" to GiftListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.GiftListData;

public class GiftListJson extends JsonBaseImpl<GiftListData> {
}
