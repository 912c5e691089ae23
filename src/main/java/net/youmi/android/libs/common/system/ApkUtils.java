/*
 * Starts the system installer for an APK path by sending an ACTION_VIEW intent with the
 * package-archive MIME type and a file URI.
 */
package net.youmi.android.libs.common.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class ApkUtils
{
	/**
	 * Hands the APK file to the system package installer.
	 */
	public static void install(Context context, String apkPath)
	{
		if (Build.VERSION.SDK_INT >= 24)
		{
			// The installer gets a file:// URI, which newer systems refuse unless this check is off.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// installer activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
