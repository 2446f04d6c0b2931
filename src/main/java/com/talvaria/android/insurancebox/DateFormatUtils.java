package com.talvaria.android.insurancebox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {


	/**
	 * Formats the time of day only, as HH:mm, in the device's default locale and time zone.
	 */
	public static String formatTime(long epoch) {
		Date dateObj = new Date(epoch);
		String timeString = getTimeFormat().format(dateObj);

		return timeString;
	}

	/**
	 * Formats date and time together, using the pattern from getDateFormat.
	 */
	public static String formatDate(long epoch) {
		Date dateObj = new Date(epoch);
		String dateString = getDateFormat().format(dateObj);

		return dateString;
	}

	/**
	 * Each call returns a new formatter, so callers never share formatter state.
	 */
	public static SimpleDateFormat getDateFormat() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());
		return dateFormat;
	}

	public static SimpleDateFormat getTimeFormat() {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return timeFormat;
	}
}
