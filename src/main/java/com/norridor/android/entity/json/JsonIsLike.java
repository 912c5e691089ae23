/*
 * Fixes the payload type so Gson binds "d" to DataIsLike.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataIsLike;

public class JsonIsLike extends JsonBaseImpl<DataIsLike> {
}
