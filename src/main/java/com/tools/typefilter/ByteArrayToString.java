/*
 * Turns a byte array into the signed decimal value of each byte, joined by a full-width comma;
 * e.g. {1, -2} gives "1，-2". Any non-array input filters to null.
 */
package com.tools.typefilter;

public class ByteArrayToString implements FilterRef<String, Object> {
	private static final String TAG = "ByteArrayToString";

	@Override
	public String filter(Object object) {
		return (object instanceof byte[]) ? toString((byte[]) object) : null;
	}

	public static String toString(byte[] bytes) {
		try {
			String ret = "";
			for (int i = 0; i < bytes.length; i++) {
				ret += ((int) bytes[i]) + "，";
			}
			// Cuts the trailing separator; an empty array skips this and returns the empty string.
			if (ret.length() > 0)
				return ret.substring(0, ret.length() - 1);
		} catch (Exception ex) {
		}
		return "";
	}

}
