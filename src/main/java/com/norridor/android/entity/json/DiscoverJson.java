/*
 * Fixes the payload type so Gson binds "d" to DiscoverData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DiscoverData;

public class DiscoverJson extends JsonBaseImpl<DiscoverData> {
}
