/*
 * Fixes the payload type so Gson binds "d" to AppDetailData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.AppDetailData;

public class AppDetailJson extends JsonBaseImpl<AppDetailData> {
}
