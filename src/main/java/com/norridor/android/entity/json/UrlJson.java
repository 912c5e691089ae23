/*
 * Fixes the payload type so Gson binds "d" to DetailUrl.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DetailUrl;

public class UrlJson extends JsonBaseImpl<DetailUrl> {
}
