/*
 * Logs throwables at error level under one fixed tag; logError just calls log.
 */
package net.youmi.android.libs.common.debug;

import android.util.Log;

/**
 * Error sink for caught exceptions: writes them to the log and never throws.
 */
public class ErrorLogger
{
	private static final String TAG = "ErrorLogger";

	public static void log(Throwable t)
	{
		// Any failure while logging is swallowed, so a caller's catch block never gets a second
		// exception from here.
		try
		{
			// String.valueOf turns a null throwable into "null" for the message.
			Log.e(TAG, String.valueOf(t), t);
		}
		catch (Throwable ignored)
		{
		}
	}

	public static void logError(Throwable t)
	{
		log(t);
	}
}
