/*
 * Fixes the payload type so Gson binds "d" to DataEssayListNotice.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataEssayListNotice;

public class JsonEssayListNotice extends JsonBaseImpl<DataEssayListNotice> {
}
