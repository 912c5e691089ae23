/*
 * Fixes the payload type so Gson binds "d" to DataCommunitySign.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataCommunitySign;

public class JsonCommunitySign extends JsonBaseImpl<DataCommunitySign> {
}
