package com.quaranor.bgc.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time utilities. Allows to truncate date to midnight, get Date for
 * first day of month etc.
 *
 */
public class DateUtil
{
	public static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * Fixed 24 hours in milliseconds, with no allowance for daylight-saving changes.
	 */
	public static final long DAY = 24 * 60 * 60 * 1000L;
	public static final long SECOND = 1000L;

	/**
	 * Truncate date to midnight.
	 *
	 * @param source Date to truncate.
	 * @return Resulting Date with the specified time component nullified.
	 */
	public static Date truncate(Date source)
	{
		// Uses the default time zone and locale, so the result is local midnight.
		Calendar destination = Calendar.getInstance();
		destination.setTime(source);
		destination.set(Calendar.HOUR_OF_DAY, 0);
		destination.set(Calendar.MINUTE, 0);
		destination.set(Calendar.SECOND, 0);
		destination.set(Calendar.MILLISECOND, 0);
		return destination.getTime();
	}

	/**
	 * Truncate day, hours, minutes, seconds to first day of month.
	 *
	 * @param source Date to truncate.
	 * @return Resulting Date with the specified time component nullified.
	 */
	public static Date truncateMonth(Date source)
	{
		Calendar destination = Calendar.getInstance();
		destination.setTime(source);
		destination.set(Calendar.HOUR_OF_DAY, 0);
		destination.set(Calendar.MINUTE, 0);
		destination.set(Calendar.SECOND, 0);
		destination.set(Calendar.MILLISECOND, 0);
		destination.set(Calendar.DAY_OF_MONTH, 1);
		return destination.getTime();
	}

	/**
	 * Truncate day, hours, minutes, seconds to first day of previous month.
	 *
	 * @param source Date to truncate.
	 * @return Resulting Date with the specified time component nullified.
	 */
	public static Date truncatePreviousMonth(Date source)
	{
		Date currentMonth = truncateMonth(source);
		// Stepping one day back from the first of the month lands in the previous month, so 1
		// March gives 1 February.
		Date previousMonth = truncateMonth(new Date(currentMonth.getTime() - DAY));
		return previousMonth;
	}

	public static Date parse(String date, String mask) throws Exception
	{
		// Creates a new formatter on each call, because SimpleDateFormat instances are not safe to
		// share between threads.
		return new SimpleDateFormat(mask).parse(date);
	}

	public static String format(Date date, String mask)
	{
		return new SimpleDateFormat(mask).format(date);
	}

	public static Date shift(Date source, int days)
	{
		return shiftDay(source, days);
	}

	/**
	 * Shift source date by specified number of days (can also be negative).
	 */
	public static Date shiftDay(Date source, int days)
	{
		Calendar destination = Calendar.getInstance();
		destination.setTime(source);
		destination.add(Calendar.DAY_OF_MONTH, days);
		return destination.getTime();
	}

	/**
	 * Shift source date by specified number of months (can also be negative).
	 */
	public static Date shiftMonth(Date source, int monthes)
	{
		Calendar destination = Calendar.getInstance();
		destination.setTime(source);
		// Calendar.add clamps the day, so 31 January plus one month gives the last day of
		// February.
		destination.add(Calendar.MONTH, monthes);
		return destination.getTime();
	}

	public static Date shiftHour(Date source, int hours)
	{
		Calendar destination = Calendar.getInstance();
		destination.setTime(source);
		destination.add(Calendar.HOUR_OF_DAY, hours);
		return destination.getTime();
	}

}
