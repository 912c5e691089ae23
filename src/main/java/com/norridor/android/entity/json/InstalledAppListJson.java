/*
 * Fixes CommonListJson's element type so Gson builds AppDownloadTaskVo items.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;

public class InstalledAppListJson extends CommonListJson<AppDownloadTaskVo> {
}
