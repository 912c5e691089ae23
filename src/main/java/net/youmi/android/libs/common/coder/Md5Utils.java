/*
 * Computes MD5 with MessageDigest and hex-encodes the result. Each step catches every failure and
 * returns null instead, and toHex passes null through, so a failed digest makes md5 return null.
 */
package net.youmi.android.libs.common.coder;

import java.security.MessageDigest;

/**
 * MD5 digests. md5 gives lowercase hex; digest gives the raw 16 bytes.
 */
public class Md5Utils
{
	/**
	 * MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits; null for null text.
	 */
	public static String md5(String text)
	{
		return text == null ? null : toHex(digest(text));
	}

	public static byte[] digest(String text)
	{
		try
		{
			// Text digests use no salt; a failure here or inside the digest becomes null.
			return digest(text.getBytes("UTF-8"), null);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * MD5 over data followed by salt (salt may be null).
	 */
	public static byte[] digest(byte[] data, byte[] salt)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Null data throws here and is caught below, so digest(null, salt) returns null.
			md.update(data);
			if (salt != null)
			{
				md.update(salt);
			}
			return md.digest();
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	public static String toHex(byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			// Each byte gives two hex digits, high nibble first; masking with 0xf drops the sign
			// bits, so byte -1 gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
