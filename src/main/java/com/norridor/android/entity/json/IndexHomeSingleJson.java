/*
 * Fixes the payload type so Gson binds "d" to IndexHomeSingleData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.IndexHomeSingleData;

public class IndexHomeSingleJson extends JsonBaseImpl<IndexHomeSingleData> {
}
