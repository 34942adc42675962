/*
 * Formats a Double with a DecimalFormat pattern that has a fixed number of fraction zeros, built
 * by create. For example, 2 digits gives "0.00", so 3.14159 prints as "3.14". Any exception during
 * formatting yields null.
 */
package com.tools.typefilter;

import java.text.DecimalFormat;

public class DoubleToString implements FilterRef<Object, Double> {
	/**
	 * The default pattern rounds to a whole number.
	 */
	String format = "0";

	public DoubleToString() {
	}

	public DoubleToString(int digit) {
		this.format = DoubleToString.create(digit);
	}

	@Override
	public String filter(Double object) {
		try {
			return new DecimalFormat(format).format(object);
		} catch (Exception ex) {
		}
		return null;
	}

	public static String format(Double object, int digit) {
		String format = create(digit);
		try {
			return new DecimalFormat(format).format(object);
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * A digit count of zero or below leaves the pattern "0", so no fraction is shown.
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
