/*
 * Wraps org.json so parsing and lookups never throw. parse gives null for invalid text, and put
 * ignores failures. Each getter checks has(key) before calling the typed getter and falls back to
 * the default on absence or any exception, including a null object. The getValue overloads are
 * chosen at compile time by the default's static type, so getValue(json, "n", 0L) calls getLong.
 */
package net.youmi.android.libs.common.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helper. Every getter returns the default when the object is null, the key is absent or the
 * value has another type; nothing throws.
 */
public class JsonUtils
{
	public static JSONObject parse(String json)
	{
		try
		{
			return new JSONObject(json);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * Delegates to parse, so it also gives null for invalid or null text.
	 */
	public static JSONObject toJsonObject(String json)
	{
		return parse(json);
	}

	public static void put(JSONObject json, String key, Object value)
	{
		try
		{
			// A null json throws NullPointerException here and is ignored, so the call does
			// nothing.
			json.put(key, value);
		}
		catch (Throwable t)
		{
		}
	}

	public static int getInt(JSONObject json, String key, int def)
	{
		try
		{
			// has guards absence; a value org.json cannot convert to int, such as "abc", throws
			// and yields def.
			return json.has(key) ? json.getInt(key) : def;
		}
		catch (Throwable t)
		{
			return def;
		}
	}

	public static long getLong(JSONObject json, String key, long def)
	{
		try
		{
			return json.has(key) ? json.getLong(key) : def;
		}
		catch (Throwable t)
		{
			return def;
		}
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def)
	{
		try
		{
			return json.has(key) ? json.getBoolean(key) : def;
		}
		catch (Throwable t)
		{
			return def;
		}
	}

	/**
	 * A JSON null gives the default; numbers and booleans come back as their text.
	 */
	public static String getString(JSONObject json, String key, String def)
	{
		try
		{
			return json.has(key) && !json.isNull(key) ? json.getString(key) : def;
		}
		catch (Throwable t)
		{
			return def;
		}
	}

	public static JSONObject getJsonObject(JSONObject json, String key, JSONObject def)
	{
		try
		{
			// A JSON null or a non-object value makes getJSONObject throw, so def comes back.
			return json.has(key) ? json.getJSONObject(key) : def;
		}
		catch (Throwable t)
		{
			return def;
		}
	}

	public static JSONArray getJsonArray(JSONObject json, String key, JSONArray def)
	{
		try
		{
			return json.has(key) ? json.getJSONArray(key) : def;
		}
		catch (Throwable t)
		{
			return def;
		}
	}

	public static JSONArray getJSONArray(JSONObject json, String key, JSONArray def)
	{
		return getJsonArray(json, key, def);
	}

	/**
	 * getValue picks the getter by the type of the default.
	 */
	public static int getValue(JSONObject json, String key, int def)
	{
		return getInt(json, key, def);
	}

	public static long getValue(JSONObject json, String key, long def)
	{
		return getLong(json, key, def);
	}

	public static boolean getValue(JSONObject json, String key, boolean def)
	{
		return getBoolean(json, key, def);
	}

	public static String getValue(JSONObject json, String key, String def)
	{
		return getString(json, key, def);
	}

	public static JSONObject getValue(JSONObject json, String key, JSONObject def)
	{
		return getJsonObject(json, key, def);
	}

	/**
	 * A bare null default does not compile, since the JSONObject, JSONArray and String overloads
	 * all fit it.
	 */
	public static JSONArray getValue(JSONObject json, String key, JSONArray def)
	{
		return getJsonArray(json, key, def);
	}
}
