package com.welberel.wellfit_ya.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Ride times are stored as seconds since 2000-01-01 00:00:00 in the default (local) time zone.
 */
public class DateUtil {

	private static long epochMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return seconds from 2000-01-01 00:00:00 (local) to d
	 */
	public static long toTotalSeconds(Date d) {
		return (d.getTime() - epochMillis()) / 1000;
	}

	/**
	 * The inverse of toTotalSeconds.
	 */
	public static Date toStartRidingDate(int seconds) {
		return new Date(epochMillis() + seconds * 1000L);
	}

	public static long getDateDiff(Date from, Date to, TimeUnit unit) {
		return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
	}

	public static Date toDate(String s, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(s);
	}
}
