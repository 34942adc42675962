/*
 * Formats a Float with a DecimalFormat pattern that has a fixed number of fraction zeros, built by
 * create. For example, 1 digit gives "0.0" and 2.46f prints as "2.5". Exceptions return null.
 */
package com.tools.typefilter;

import java.text.DecimalFormat;

public class FloatToString implements FilterRef<Object,Float> {
	String format = "0";

	public FloatToString() {
	}

	public FloatToString(int digit) {
		this.format = create(digit);
	}

	@Override
	public Object filter(Float object) {
		try {
			return new DecimalFormat(format).format(object);
		} catch (Exception ex) {
		}
		return null;
	}

	public static String format(Float object, int digit) {
		String format = create(digit);
		try {
			return new DecimalFormat(format).format(object);
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * A digit count of zero or below keeps the pattern "0", a whole number.
	 */
	private static String create(int digit) {
		String format = "";
		for (int i = 0; i < digit; i++) {
			format += "0";
		}
		if (format.length() > 0)
			format = "0." + format;
		else
			format = "0";
		return format;
	}
}
