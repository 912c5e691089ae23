/*
 * Thin per-context wrapper over display metrics; getInstance builds a new object on every call,
 * holding the given context.
 */
package net.youmi.android.libs.common.util;

import android.content.Context;

import com.norridor.android.util.DisplayUtils;

/**
 * Screen metrics of a context, on top of DisplayUtils.
 */
public class ScreenInfo
{
	private final Context context;

	private ScreenInfo(Context context)
	{
		this.context = context;
	}

	public static ScreenInfo getInstance(Context context)
	{
		return new ScreenInfo(context);
	}

	public int getScreenWidth()
	{
		return DisplayUtils.getScreenWidth(context);
	}

	public float getDensity()
	{
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * dp to whole pixels, rounded.
	 */
	public int dpToPx(float dp)
	{
		return DisplayUtils.dpToPx(context, dp);
	}

	/**
	 * dp to pixels, unrounded.
	 */
	public float dipToPx(float dp)
	{
		// Example: at density 2.0, 1.5 dp gives 3.0 px; dp below performs the same conversion.
		return dp * getDensity();
	}

	public float dp(float dp)
	{
		return dipToPx(dp);
	}
}
