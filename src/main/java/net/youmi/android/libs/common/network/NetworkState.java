/*
 * Describes the current connection and mobile operator for reports. Each call queries
 * ConnectivityManager or TelephonyManager afresh, and disconnection or any failure maps to an
 * empty string.
 */
package net.youmi.android.libs.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type and operator as reports send them; empty when unknown.
 */
public class NetworkState
{
	/**
	 * "wifi", the mobile subtype name (e.g. "LTE"), or another type's name in lower case; "" when
	 * offline.
	 */
	public static String getNetType(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
			{
				return "";
			}
			// For mobile data the subtype name is returned as the platform gives it, without
			// lower-casing; other types are lower-cased, so "WIFI" becomes "wifi".
			if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtypeName() != null)
			{
				return info.getSubtypeName();
			}
			return info.getTypeName().toLowerCase();
		}
		catch (Throwable t)
		{
			return "";
		}
	}

	/**
	 * The operator's MCC+MNC code, e.g. "46000".
	 */
	public static String getNetOperator(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null result or any error becomes "", so callers need no null check.
			String op = tm.getNetworkOperator();
			return op == null ? "" : op;
		}
		catch (Throwable t)
		{
			return "";
		}
	}
}
