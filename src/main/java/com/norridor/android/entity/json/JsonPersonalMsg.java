/*
 * Fixes the payload type so Gson binds "d" to Data_PersonalMsg.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.Data_PersonalMsg;

public class JsonPersonalMsg extends JsonBaseImpl<Data_PersonalMsg> {
}
