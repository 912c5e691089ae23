/*
 * Fixes the payload type so Gson binds "d" to IndexHomeData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.IndexHomeData;

public class IndexHomeJson extends JsonBaseImpl<IndexHomeData> {
}
