/*
 * Fixes the payload type so Gson binds "d" to HomeData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.HomeData;

public class JsonHome extends JsonBaseImpl<HomeData> {
}
