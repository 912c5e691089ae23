/*
 * Fixes the payload type so Gson binds "d" to IndexCommunityData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.IndexCommunityData;

public class IndexCommunityJson extends JsonBaseImpl<IndexCommunityData> {
}
