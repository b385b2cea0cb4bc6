package com.SolsaNia.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AndUtils {

	/**
	 * Turns a "yyyy-MM-dd HH:mm" time into epoch milliseconds, as a string.
	 */
	public static String timeToMillis(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		try {
			// The time is read in the device's default time zone. Text that cannot be parsed
			// returns "" rather than throwing.
			return String.valueOf(format.parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
}
