/*
 * Reads the device's Android ID and the telephony device id, turning a null result or any thrown
 * error into an empty string so callers never see null.
 */
package net.youmi.android.libs.common.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids; an id the system does not hand out (no permission, no phone) is an empty string.
 */
public class DeviceIdUtils
{
	public static String getAndroidId(Context context)
	{
		try
		{
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		}
		catch (Throwable t)
		{
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this call throws, and the catch below yields the
			// empty string.
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		}
		catch (Throwable t)
		{
			return "";
		}
	}
}
