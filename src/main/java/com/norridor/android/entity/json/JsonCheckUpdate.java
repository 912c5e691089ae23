/*
 * Fixes the payload type so Gson binds "d" to DataCheckUpdate.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.DataCheckUpdate;

public class JsonCheckUpdate extends JsonBaseImpl<DataCheckUpdate> {
}
