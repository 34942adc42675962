/*
 * Turns a byte array into lower-case hex text, either through the FilterRef filter or the static
 * toHexString; filter gives null for any other object, null included.
 */
package com.tools.typefilter;

public class ByteArrayToHex implements FilterRef<String, Object> {
	@Override
	public String filter(Object object) {
		return (object instanceof byte[]) ? toHexString((byte[]) object) : null;
	}

	/**
	 * Two lower-case hex digits per byte, e.g. {1, -2} gives "01fe".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			ret.append(Character.forDigit((b >> 4) & 0xf, 16));
			ret.append(Character.forDigit(b & 0xf, 16));
		}
		return ret.toString();
	}

}
