/*
 * Answers date questions about millisecond timestamps by turning each into a Calendar in the
 * default time zone and comparing its fields.
 */
package com.garbenor.utils;

import java.util.Calendar;

public class DateUtils {

	private static Calendar toCalendar(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}
	
	public static boolean isDateDayEqual(long time1,long time2){
		Calendar c1 = toCalendar(time1);
		Calendar c2 = toCalendar(time2);
		// Two times are the same day when both year and day of year match; the same day of year in
		// different years does not count.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) 
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
	
	public static boolean isToday(long time){
		return isDateDayEqual(time, System.currentTimeMillis());
	}
	
	public static boolean isInCurrentYear(long time){
		return toCalendar(time).get(Calendar.YEAR) == toCalendar(System.currentTimeMillis()).get(Calendar.YEAR);
	}
	
	public static long getTimePrevDay(long time){
		Calendar c = toCalendar(time);
		// The day before keeps the time of day, and Calendar rolls January 1 back into December 31
		// of the previous year.
		c.add(Calendar.DAY_OF_YEAR, -1);
		return c.getTimeInMillis();
	}
}
