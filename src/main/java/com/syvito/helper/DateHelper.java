package com.syvito.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Dates travel as ISO "yyyy-MM-dd" strings, which sort and compare as text. A null
 * Date argument means now.
 */
public class DateHelper {

	/** An event that starts more than this many days after today is in the far future. */
	public static final int FAR_FUTURE_DAYS = 7;

	private static final String[] ISODAYS_SHORT = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	private static final String[] ISODAYS_LONG = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	private static Calendar calendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d == null ? new Date() : d);
		return c;
	}

	public static String isoFormatDate(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d == null ? new Date() : d);
	}

	/** Today at midnight. */
	public static Date today() {
		return parseIsoDate(isoFormatDate(null));
	}

	public static Date parseIsoDate(String s) {
		return parseIsoDate(s, null);
	}

	/** The local midnight of an ISO date, or defaultValue when s is null or not "yyyy-MM-dd". */
	public static Date parseIsoDate(String s, Date defaultValue) {
		if (s == null || s.length() < 10) {
			return defaultValue;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setLenient(false);
		try {
			return f.parse(s.substring(0, 10));
		} catch (ParseException e) {
			return defaultValue;
		}
	}

	/** True when a falls on a day before b. */
	public static boolean isDateBeforeDate(Date a, Date b) {
		return isoFormatDate(a).compareTo(isoFormatDate(b)) < 0;
	}

	public static boolean isSameDate(Date a, Date b) {
		return isoFormatDate(a).equals(isoFormatDate(b));
	}

	public static boolean isToday(Date d) {
		return d != null && isSameDate(d, null);
	}

	/** The epoch date, 1970-01-01, stands for "all days". */
	public static boolean isEpoch(Date d) {
		return d != null && "1970-01-01".equals(isoFormatDate(d));
	}

	/** 1 for Monday to 7 for Sunday, as the digits of event_days. */
	public static int isoWeekDay(Date d) {
		int w = calendar(d).get(Calendar.DAY_OF_WEEK);
		return w == Calendar.SUNDAY ? 7 : w - 1;
	}

	public static Date addDays(Date d, int days) {
		Calendar c = calendar(d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** True when the ISO date is more than FAR_FUTURE_DAYS days after today. */
	public static boolean isFarFuture(String iso) {
		return iso != null && iso.compareTo(isoFormatDate(addDays(null, FAR_FUTURE_DAYS))) > 0;
	}

	/** ISO weekday digits, e.g. "135", as day names: "Mon, Wed, Fri". */
	public static String formatIsodays(String days, boolean isShort) {
		StringBuilder sb = new StringBuilder();
		for (char ch : days.toCharArray()) {
			if (ch < '1' || ch > '7') {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append((isShort ? ISODAYS_SHORT : ISODAYS_LONG)[ch - '1']);
		}
		return sb.toString();
	}

	/** yyyymmdd as a number. */
	public static long intizeYMD(Date d) {
		Calendar c = calendar(d);
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
	}

	/** HHMM as a number. */
	public static long intizeHM(Date d) {
		Calendar c = calendar(d);
		return c.get(Calendar.HOUR_OF_DAY) * 100L + c.get(Calendar.MINUTE);
	}

	/** yyyymmddHHMM as a number. */
	public static long intizeYMDHM(Date d) {
		return intizeYMD(d) * 10000L + intizeHM(d);
	}

	public static int getHour(Date d) {
		return calendar(d).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date d) {
		return calendar(d).get(Calendar.MINUTE);
	}

	public static int getDayOfMonth(Date d) {
		return calendar(d).get(Calendar.DAY_OF_MONTH);
	}

	public static String formatWeekday3(Date d) {
		return formatWeekday3(d, Locale.getDefault());
	}

	public static String formatWeekday3(Date d, Locale locale) {
		return new SimpleDateFormat("EEE", locale).format(d);
	}

	public static String formatMonth3(Date d) {
		return formatMonth3(d, Locale.getDefault());
	}

	public static String formatMonth3(Date d, Locale locale) {
		return new SimpleDateFormat("MMM", locale).format(d);
	}

	/** Day first, as Australians write it: "16/12/2026". */
	public static String formatDateAustralia(Date d) {
		return new SimpleDateFormat("d/MM/yyyy", Locale.US).format(d);
	}
}
