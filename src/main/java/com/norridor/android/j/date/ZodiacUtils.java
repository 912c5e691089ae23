/*
 * Derives an age in whole years and a star sign from a yyyy-MM-dd birthday string. Both methods
 * parse with dateFormat, then re-format the parsed date with single-field formats to read the
 * year, month and day as numbers. getConstellation indexes the constellations array by month, so
 * that array's order is what maps months to signs. Null, empty or unparseable input gives 0 or
 * Unknow.
 */
package com.norridor.android.j.date;

import android.text.TextUtils;

import com.norridor.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ZodiacUtils {

	/**
	 * Shared static formatters; the month and day formats produce two-digit text that
	 * Integer.parseInt reads back.
	 */
	public static SimpleDateFormat	dateFormat	= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static SimpleDateFormat	yearFormat	= new SimpleDateFormat("yyyy", Locale.getDefault());
	public static SimpleDateFormat	monthFormat	= new SimpleDateFormat("MM", Locale.getDefault());
	public static SimpleDateFormat	dayFormat	= new SimpleDateFormat("dd", Locale.getDefault());

	/**
	 * 根据生日（yyyy-MM-dd）得到周岁年龄，今年生日未到则少算一岁，解析失败返回0
	 */
	public static int getAge(String date)
	{
		if (date == null || TextUtils.isEmpty(date))
		{
			return 0;
		}
		Date birthDay;
		try
		{
			birthDay = dateFormat.parse(date);
			int birthYearInt = Integer.parseInt(yearFormat.format(birthDay));
			int birthMonthInt = Integer.parseInt(monthFormat.format(birthDay));
			int birthDayInt = Integer.parseInt(dayFormat.format(birthDay));
			Calendar cal = Calendar.getInstance();
			int yearNow = cal.get(Calendar.YEAR);
			// Calendar.MONTH 从0开始，生日月份从1开始
			int monthNow = cal.get(Calendar.MONTH) + 1;
			int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
			// Example: born in month 5 on day 10, checked in month 5 on day 9, with a year
			// difference of 34. The same-month branch sees 9 < 10 and returns 33. Negative
			// results, as for a birthday later than today, clamp to 0.
			int age = yearNow - birthYearInt;
			if (monthNow > birthMonthInt)
			{
				return age > 0 ? age : 0;
			}
			else if (monthNow == birthMonthInt)
			{
				if (dayOfMonthNow >= birthDayInt)
				{
					return age > 0 ? age : 0;
				}
				else
				{
					return (age - 1) > 0 ? (age - 1) : 0;
				}
			}
			else
			{
				return (age - 1) > 0 ? (age - 1) : 0;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据日期得到星座 比如：1990-01-01 则表示是摩羯座。
	 */
	public static Constellation getConstellation(String date)
	{
		if (date == null || TextUtils.isEmpty(date))
		{
			return constellations[0];
		}
		Date birthDay;
		try
		{
			birthDay = dateFormat.parse(date);
			int birthMonthInt = Integer.parseInt(monthFormat.format(birthDay));
			int birthDayInt = Integer.parseInt(dayFormat.format(birthDay));
			if (birthMonthInt == 0 || birthDayInt == 0 || birthMonthInt > 12)
			{
				return constellations[0];
			}
			else
			{
				// Slot m of the array holds the sign that starts in month m on its startDay, so a
				// day before that start belongs to the previous slot's sign. Example: month 3, day
				// 10 is checked against Aries' start day 21, fails, and gives index 2, Pisces.
				// Month 1, day 5 gives index 0, which becomes 12.
				int index = birthDayInt >= constellations[birthMonthInt].getStartDay() ? birthMonthInt
						: birthMonthInt - 1;
				// 一月开始日之前属于摩羯座
				return constellations[index >= 1 ? index : 12];
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return constellations[0];
	}

	public enum Constellation
	{
		/**
		 * Fallback for empty or failed input; it has no icon (0).
		 */
		Unknow(0, "", 0,0),
		Aquarius(1, "", 20,R.drawable.ic_constellation_1),		//水瓶座
		Pisces(2, "",19,R.drawable.ic_constellation_2),				//双鱼座
		Aries(3, "", 21,R.drawable.ic_constellation_3),				//白羊座
		Taurus(4, "", 21,R.drawable.ic_constellation_4),				//金牛座
		Gemini(5, "", 20,R.drawable.ic_constellation_5),				//双子座
		Cancer(6, "", 21,R.drawable.ic_constellation_6),			//巨蟹座
		Leo(7, "", 22,R.drawable.ic_constellation_7),					//狮子座
		Virgo(8, "", 23,R.drawable.ic_constellation_8),				//处女座
		Libra(9, "", 23,R.drawable.ic_constellation_9),				//天秤座
		Scorpio(10, "", 23,R.drawable.ic_constellation_10),				//天蝎座
		Sagittarius(11, "", 22,R.drawable.ic_constellation_11),			//射手座
		Capricorn(12, "",22,R.drawable.ic_constellation_12);				//摩羯座

		private int		id;
		private String	label;
		/**
		 * Day of the month on which the sign begins, in the month equal to the sign's position in
		 * constellations.
		 */
		private int		startDay;
		private int iconRes;
		private Constellation(int id, String label, int startDay,int iconRes)
		{
			this.id = id;
			this.label = label;
			this.startDay = startDay;
			this.iconRes =iconRes;
		}

		public int getStartDay()
		{
			return startDay;
		}

		public String getLabel()
		{
			return label;
		}

		public int getIconRes()
		{
			return iconRes;
		}
	}

	/**
	 * Each position must equal a month number, with Unknow at 0; getConstellation reads
	 * constellations[month] and constellations[12] directly.
	 */
	public static final Constellation[]	constellations	= { Constellation.Unknow,Constellation.Aquarius, Constellation.Pisces,
			Constellation.Aries, Constellation.Taurus, Constellation.Gemini, Constellation.Cancer, Constellation.Leo,
			Constellation.Virgo, Constellation.Libra, Constellation.Scorpio, Constellation.Sagittarius,
			Constellation.Capricorn };
}
