/*
 * Fixes the payload type so Gson binds "d" to SubjectDetailData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.SubjectDetailData;

public class SubjectDetailJson extends JsonBaseImpl<SubjectDetailData> {
}
