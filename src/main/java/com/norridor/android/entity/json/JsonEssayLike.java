/*
 * Fixes the payload type so Gson binds "d" to DataEssayLike.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataEssayLike;

public class JsonEssayLike extends JsonBaseImpl<DataEssayLike> {
}
