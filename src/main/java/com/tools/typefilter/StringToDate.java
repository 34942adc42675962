/*
 * Parses text into a java.util.Date with a SimpleDateFormat pattern, which defaults to
 * DATE_TIME_LINE for a filter instance. Unparseable text is logged and gives null.
 */
package com.tools.typefilter;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StringToDate implements FilterRef.Date<java.util.Date, Object> {
	public static final String TAG = "StringToDate";

	private String parse = DATE_TIME_LINE;

	public StringToDate() {
	}

	public StringToDate(String format) {
		this.parse = format;
	}

	@Override
	public java.util.Date filter(Object object) {
		java.util.Date date;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(parse);
			// Only ParseException is caught here; any other exception reaches the caller, such as
			// the ClassCastException from a non-String input.
			date = sdf.parse((String) object);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
			date = null;
		}
		return date;
	}

	public static java.util.Date parse(String object, String format) {
		java.util.Date date;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(object);
		} catch (ParseException e) {
			// The pattern is added to the log message so it shows which format failed.
			Log.e(TAG, e.getMessage() + "format:" + format, e);
			date = null;
		}
		return date;
	}

}
