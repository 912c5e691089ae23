/*
 * Adds a connectivity check to the inherited utilities: true only when an active network exists
 * and reports itself connected; any error, such as a missing permission, gives false.
 */
package net.youmi.android.libs.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's NetworkUtils plus the availability check.
 */
public class NetworkUtils extends com.norridor.android.util.NetworkUtils
{
	public static boolean isNetworkAvailable(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		catch (Throwable t)
		{
			return false;
		}
	}
}
