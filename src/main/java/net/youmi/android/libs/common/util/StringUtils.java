/*
 * Null-safe string helpers: isEmpty treats null and "" alike, isValidAccountName rejects empty
 * input before scanning characters, and normalize trims but lets null pass through.
 */
package net.youmi.android.libs.common.util;

public class StringUtils
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}

	/**
	 * An account name the passport accepts: not empty, and only visible ASCII characters (no blanks,
	 * control or non-ASCII characters), the rule the register form applies to its account field.
	 */
	public static boolean isValidAccountName(String name)
	{
		if (isEmpty(name))
		{
			return false;
		}
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Range test: 'a' (0x61) passes, while space (0x20), tab, DEL (0x7F) and 'é' fail.
			if (c <= 0x20 || c > 0x7E)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Trimmed text; null stays null.
	 */
	public static String normalize(String s)
	{
		return s == null ? null : s.trim();
	}
}
