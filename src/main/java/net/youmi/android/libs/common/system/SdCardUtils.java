/*
 * External storage helpers: availability requires the mounted read-write state, and the root path
 * is returned without checking it.
 */
package net.youmi.android.libs.common.system;

import android.content.Context;
import android.os.Environment;

public class SdCardUtils
{
	public static boolean isAvailable(Context context)
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getRootPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
