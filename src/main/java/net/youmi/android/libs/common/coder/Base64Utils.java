/*
 * Wraps android.util.Base64 encoding; null input returns null instead of throwing.
 */
package net.youmi.android.libs.common.coder;

import android.util.Base64;

public class Base64Utils
{
	/**
	 * Base64 on one line (no line breaks), as form parameters need it.
	 */
	public static String encode(byte[] data)
	{
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
