/*
 * Formats a java.util.Date as text with a SimpleDateFormat pattern, through either a filter
 * instance that holds the pattern or the static format call. A null date, or a failure while
 * formatting, is logged and gives null.
 */
package com.tools.typefilter;

import android.util.Log;

import java.text.SimpleDateFormat;

public class DateToString implements FilterRef.Date<Object, java.util.Date> {
	public static final String TAG = DateToString.class.getCanonicalName();

	/**
	 * Defaults to the DATE_TIME_LINE pattern inherited from FilterRef.Date.
	 */
	private String format = DATE_TIME_LINE;

	public DateToString() {
	}

	public DateToString(String format) {
		this.format = format;
	}

	@Override
	public Object filter(java.util.Date object) {
		if (object != null) {
			// The pattern is checked here, before the try, so a bad pattern throws to the caller
			// instead of returning null.
			SimpleDateFormat formater = new SimpleDateFormat(format);
			try {
				return formater.format(object);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	public static String format(java.util.Date date, String format) {
		if (date != null) {
			SimpleDateFormat formater = new SimpleDateFormat(format);
			try {
				return formater.format(date);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

}
