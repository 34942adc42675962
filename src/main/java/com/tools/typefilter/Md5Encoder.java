/*
 * Computes the MD5 digest of a String, taken as UTF-8 bytes, or of a byte array, and returns the
 * text that ByteArrayToHex.toHexString makes of the digest. filter dispatches on the runtime type
 * of its input and returns null for null or any other type.
 */
package com.tools.typefilter;

import android.util.Log;

import java.security.MessageDigest;

public class Md5Encoder implements FilterRef<String, Object> {
	private static final String TAG = Md5Encoder.class.getName();

	@Override
	public String filter(Object object) throws Exception {
		if (object != null) {
			if (object instanceof String) {
				return encoder((String) object);
			}
			if (object instanceof byte[]) {
				return encoder((byte[]) object);
			}
		}
		return null;
	}

	public static String encoder(String object) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return ByteArrayToHex.toHexString(md.digest(object.getBytes("utf-8")));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return "";
	}

	public static String encoder(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return ByteArrayToHex.toHexString(md.digest(bytes));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return "";
	}
}
