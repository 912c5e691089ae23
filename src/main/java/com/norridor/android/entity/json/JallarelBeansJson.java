package com.norridor.android.entity.json;

import com.norridor.android.entity.data.JallarelBeansData;

/**
 * Fixes T so Gson binds the "d" payload to JallarelBeansData.
 */
public class JallarelBeansJson extends JsonBaseImpl<JallarelBeansData> {
}
