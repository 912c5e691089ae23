/*
 * Error-level logging that prints source through %s followed by the stack trace.
 */
package net.youmi.android.libs.common.log;

import android.util.Log;

public class Logger extends BaseLogger
{
	/**
	 * Logs an error raised while source was working.
	 */
	public static void error(String tag, Object source, Throwable t)
	{
		log(Log.ERROR, tag, t, "%s", source);
	}
}
