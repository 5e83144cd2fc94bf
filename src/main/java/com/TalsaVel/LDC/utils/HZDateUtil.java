/*
 * Converts between date-time strings, epoch milliseconds and calendar facts with SimpleDateFormat,
 * defaulting to the pattern "yyyy-MM-dd HH:mm:ss" where none is given. Each call builds its own
 * formatter, so no state is shared between calls. shijiancha parses through mParseInt, and the
 * shijiancha2 overloads subtract two getTime results. getTime and getStrTime print parse failures
 * and return 0 or null instead of throwing.
 */
package com.TalsaVel.LDC.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HZDateUtil
{
	/**
	 * 获得系统当前时间
	 * 
	 * @param fomat 当前时间的格式 SimpleDateFormat
	 */
	public static String getCurrentTime(String fomat)
	{
		// Formats the current instant in the device's default time zone and locale with the
		// caller's pattern.
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat(fomat);
		return format.format(new Date(time));
	}

	/**
	 * 通过时间，获得毫秒值 string转date
	 */
	public static long getTime(String timeStr)
	{
		// Stays 0 when parsing fails, so a failed parse returns the epoch value 0.
		long re_time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try
		{
			d = sdf.parse(timeStr);
			re_time = d.getTime();

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return re_time;
	}
	/**
	 * 通过时间，获得毫秒值 string转date
	 */
	public static long getTime(String timeStr, String format)
	{
		long re_time = 0;
		SimpleDateFormat sdf = null;
		// A null pattern falls back to the same default as the one-argument overload.
		if (format == null)
		{

			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else
		{
			sdf = new SimpleDateFormat(format);
		}

		Date d;
		try
		{
			d = sdf.parse(timeStr);
			re_time = d.getTime();

		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return re_time;
	}

	/**
	 * 时间戳转换时间，long转string. 输入日期的毫秒值 :1392295818000
	 */
	public static String getStrTime(String timestamp)
	{
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			// A non-numeric string throws NumberFormatException, which is caught, so null is
			// returned; "1392295818000" is read as milliseconds, not seconds.
			long lcc_time = Long.valueOf(timestamp);
			re_StrTime = sdf.format(new Date(lcc_time));
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.d("DateUtils", e.toString());
		}

		return re_StrTime;
	}
	public static String getStrTime(String timestamp, String format)
	{
		String re_StrTime = null;

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try
		{
			long lcc_time = Long.valueOf(timestamp);
			re_StrTime = sdf.format(new Date(lcc_time));
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.d("DateUtils", e.toString());
		}

		return re_StrTime;
	}
	/**
	 * 根据year和month算每月多少天
	 */
	public static int getDate(int year, int month)
	{
		int date = 0;

		List<Integer> longMonths = new ArrayList<Integer>();

		longMonths.add(1);
		longMonths.add(3);
		longMonths.add(5);
		longMonths.add(7);
		longMonths.add(8);
		longMonths.add(10);
		longMonths.add(12);

		if (month == 2)
		{
			// Gregorian leap rule: 2024 gives 29, 1900 (divisible by 100 but not 400) gives 28,
			// 2000 gives 29.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				date = 29;
			else
				date = 28;
		} else
		{
			if (longMonths.contains(month))
			{
				date = 31;
			} else
			{
				// Any month outside the list, including values such as 0 or 13, yields 30.
				date = 30;
			}
		}
		return date;
	}

	public static String getDateWeek(int year, int month, int day)
	{
		String week = "";

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so the 1-based input is shifted down by one.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.getActualMaximum(Calendar.DATE);
		calendar.set(Calendar.DATE, day);
		int day_int = calendar.get(Calendar.DAY_OF_WEEK);// 计算
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is mapped to the matching
		// Chinese weekday name; the default branch leaves an empty string.
		switch (day_int)
		{
		case 1:
			week = "星期日";
			break;
		case 2:
			week = "星期一";
			break;
		case 3:
			week = "星期二";
			break;
		case 4:
			week = "星期三";
			break;
		case 5:
			week = "星期四";
			break;
		case 6:
			week = "星期五";
			break;
		case 7:
			week = "星期六";
			break;
		default:
			break;
		}

		return week;
	}

	/**
	 * 字符串转 int
	 */
	public static int mParseInt(String value)
	{
		return Integer.parseInt(value);
	}
	public static String shijiancha(String startDate, String endDate)
	{
		String[] endDate1 = null;
		String[] startDate1 = null;
		String result = "";

		if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate))
		{
			endDate1 = endDate.split(" ");
			startDate1 = startDate.split(" ");

			// Expects both inputs in "yyyy-MM-dd HH:mm:ss" shape; a string without the space
			// throws ArrayIndexOutOfBoundsException, and non-digits make mParseInt throw
			// NumberFormatException.
			String[] date11 = endDate1[0].split("-");
			String[] time = endDate1[1].split(":");
			String[] date12 = startDate1[0].split("-");
			String[] time2 = startDate1[1].split(":");

			int year = mParseInt(date11[0]) - mParseInt(date12[0]);// w为时间差
			int month = mParseInt(date11[1]) - mParseInt(date12[1]);
			int day = mParseInt(date11[2]) - mParseInt(date12[2]);

			int hour = mParseInt(time[0]) - mParseInt(time2[0]);// w为时间差
			int minute = mParseInt(time[1]) - mParseInt(time2[1]);
			int second = mParseInt(time[2]) - mParseInt(time2[2]);

			// Reports only the largest nonzero field difference, with each field compared on its
			// own, so "2020-12-31 23:00:00" to "2021-01-01 01:00:00" gives "1年". Equal times give
			// an empty string.
			if (year != 0)
			{
				result = year + "年";
			} else if (month != 0)
			{
				result = month + "月";
			} else if (day != 0)
			{
				result = day + "天";
			} else if (hour != 0)
			{
				result = hour + "小时";
			} else if (minute != 0)
			{
				result = minute + "分钟";

			} else if (second != 0)
			{
				result = second + "秒钟";
			}

		}
		return result;
	}

	
	  public static long shijiancha2(String startDate, String endDate)
	  {
		  // Millisecond difference, end minus start; a string that fails to parse contributes 0.
		  return getTime(endDate)-getTime(startDate);
	  }


	public static long shijiancha2(String startDate, String startFormat,
			String endDate, String endFormat)
	{
		return getTime(endDate, endFormat) - getTime(startDate, startFormat);
	}
}
