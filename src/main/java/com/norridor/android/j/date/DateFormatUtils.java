/*
 * Formats timestamps and dates with shared patterns in the device's default locale, and turns an
 * elapsed time into a short relative value. formatTimeAgo picks a bucket by elapsed milliseconds,
 * uses isInRange for the inclusive bounds, and falls back to dateFormat for anything a week or
 * older.
 */
package com.norridor.android.j.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	public static SimpleDateFormat dateTimeFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static SimpleDateFormat minuteFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

	/**
	 * Returns only the count, without a unit: 90 minutes ago is 5,400,000 ms, which lands in the
	 * hour bucket and yields "1". A future time gives a negative difference and takes the first
	 * branch.
	 */
	public static String formatTimeAgo(long date)
	{
		long current = System.currentTimeMillis() - date;
		if (current < 1 * 60 * 1000)// 小于1分钟
		{
			return "刚刚";
		}
		else if (isInRange(current, (1 * 60 * 1000), (60 * 60 * 1000 - 1)))// 小于1小时
		{
			long currentMinute = current / (60 * 1000);
			return currentMinute + "";
		}
		else if (isInRange(current, (60 * 60 * 1000), (60 * 60 * 24 * 1000 - 1)))// 小于1天
		{
			long currentHour = current / (60 * 60 * 1000);
			return currentHour + "";
		}
		else if (current < 7 * 60 * 60 * 24 * 1000)// 小于1周

		{
			long currentDay = current / (60 * 60 * 24 * 1000);
			return currentDay + "";
		}
		else
		{
			// Formats the original timestamp, not the elapsed time.
			return dateFormat.format(new Date(date));
		}
	}

	public static String formatDateTime(Date date)
	{
		return dateTimeFormat.format(date);
	}

	/**
	 * Both ends are inclusive; each bucket's upper bound is one millisecond below the next
	 * bucket's start, so no value falls into two buckets.
	 */
	private static boolean isInRange(long millis,long startMillis,long endMillis)
	{
		return (millis >=startMillis && millis<=endMillis);
	}

	public static String formatMinute(Date date) {

		return minuteFormat.format(date);
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}
}
