/*
 * Fixes the payload type so Gson binds "d" to DownMgrData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DownMgrData;

public class DownMgrJson extends JsonBaseImpl<DownMgrData> {
}
