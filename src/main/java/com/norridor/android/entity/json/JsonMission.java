/*
 * Fixes the payload type so Gson binds "d" to Index_Mission.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.Index_Mission;

public class JsonMission extends JsonBaseImpl<Index_Mission> {
}
