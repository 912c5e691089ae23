/*
 * Fixes the payload type so Gson binds "d" to UserInfoData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.UserInfoData;

public class UserInfoJson extends JsonBaseImpl<UserInfoData> {
}
