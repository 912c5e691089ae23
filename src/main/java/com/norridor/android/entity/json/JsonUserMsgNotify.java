/*
 * Fixes the payload type so Gson binds "d" to UserMsgNotifyData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.UserMsgNotifyData;

public class JsonUserMsgNotify extends JsonBaseImpl<UserMsgNotifyData> {
}
