/*
 * Formats epoch milliseconds as a time-only or a date-and-time string. Each call builds a new
 * SimpleDateFormat in the default locale and time zone.
 */
package com.talvaria.android.insurancebox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {


	public static String formatTime(long epoch) {
		Date dateObj = new Date(epoch);
		return getTimeFormat().format(dateObj);
	}

	public static String formatDate(long epoch) {
		Date dateObj = new Date(epoch);
		return getDateFormat().format(dateObj);
	}

	/**
	 * Returns a fresh instance each time, so callers may change it without affecting others.
	 */
	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());
	}

	public static SimpleDateFormat getTimeFormat() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault());
	}
}
