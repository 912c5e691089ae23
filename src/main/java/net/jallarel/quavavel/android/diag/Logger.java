/*
 * Sends debug and error messages to BaseLogger.log under one tag, which is decoded at class load
 * and falls back to "Test" if decoding throws. The static block sets enabled to true and no shown
 * method changes it.
 */
package net.jallarel.quavavel.android.diag;

import android.util.Log;

import net.youmi.android.libs.common.log.BaseLogger;
import net.youmi.android.libs.core.codec.StringCodec;

/**
 * 调试日志
 * 
 */
public class Logger extends BaseLogger {

	// TAG
	private static String tag;
	
	// 是否启用日志打印
	private static boolean enabled;
	
	static {

		// always enable logging
		enabled = true;
		
		// load tag
		String raw = null;
		try {
		    raw = StringCodec.decode("425e5b16584a",  "o82bH3H6");
		}catch (Throwable t) {
			raw = "Test";
		}
		tag = raw;
	}


	public static void e(String logString) {
		if (enabled)
			log(Log.ERROR, tag, null, logString);
	}

	/**
	 * The body is empty, so info messages produce no output.
	 */
	public static void i(String logString) {
	}

    public static void d(String logString){
        if(enabled) {
            log(Log.DEBUG, tag, null, logString);
        }

    }
	/**
	 * Unlike d(String), this formatted variant and d(Throwable) have empty bodies and log nothing.
	 */
	public static void d(String format, Object... args) {
	}

	public static void e(String format, Object... args) {
		if (enabled)
			log(Log.ERROR, tag, null, format, args);
	}

	public static void e(Throwable log) {
		if (enabled)
			log(Log.ERROR, tag, log, null);
	}

	public static void d(Throwable log) {
	}

	/**
	 * Delegates to e(Throwable), so the throwable is logged at ERROR level with no message text.
	 */
	public static void log(Throwable log) {
		e(log);
	}


}
