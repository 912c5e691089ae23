/*
 * Package-manager helpers for this app's label and for other packages: checking installation and
 * starting their launch activity, with errors mapped to empty or false.
 */
package net.youmi.android.libs.common.util;

import android.content.Context;
import android.content.Intent;

public class AppInfoUtils
{
	/**
	 * The app's label as the launcher shows it.
	 */
	public static String getAppName(Context context)
	{
		try
		{
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		catch (Throwable t)
		{
			return "";
		}
	}

	public static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			// getPackageInfo throws for an unknown package, and the catch turns that into false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	/**
	 * Opens the launch activity of the package; false when it has none.
	 */
	public static boolean launch(Context context, String packageName)
	{
		try
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null)
			{
				return false;
			}
			// NEW_TASK is needed when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}
}
