/*
 * Shared formatting path for Logger: builds the message, adds the stack trace on a new line and
 * prints it at the given priority, swallowing any error.
 */
package net.youmi.android.libs.common.log;

import android.util.Log;

/**
 * android.util.Log wrapper: formats the message (when args are given) and appends the stack trace.
 */
public class BaseLogger
{
	protected static void log(int priority, String tag, Throwable t, String format, Object... args)
	{
		try
		{
			// Formatting only when args exist lets a message with a literal '%' and no args print
			// unchanged.
			String msg = format == null ? "" : (args == null || args.length == 0 ? format : String.format(format, args));
			if (t != null)
			{
				msg = msg + '\n' + Log.getStackTraceString(t);
			}
			Log.println(priority, tag == null ? "" : tag, msg);
		}
		catch (Throwable ignored)
		{
		}
	}
}
