/*
 * Opens the system wireless settings screen from any Context.
 */
package net.youmi.android.libs.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system network settings (from the browser's error page).
 */
public class SystemSettingsLauncher
{
	public static void launch(Context context)
	{
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Nothing is caught, so if no app handles this action the exception reaches the caller.
		context.startActivity(intent);
	}
}
