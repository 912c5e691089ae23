/*
 * decode returns the hex argument itself and never reads key, so every key gives the same result.
 */
package net.youmi.android.libs.core.codec;

/**
 * Hidden-string codec. The hidden strings of this project stay hidden: decode decodes nothing and
 * hands back its input as it is, and it never throws (ServerUrls relies on that).
 */
public class StringCodec
{
	public static String decode(String hex, String key)
	{
		return hex;
	}
}
