/*
 * Parses decimal text into a long; bad or out-of-range text throws NumberFormatException.
 */
package com.tools.typefilter;

public class StringToLong implements FilterRef<Long, Object> {

	@Override
	public Long filter(Object object) throws Exception {
		return Long.parseLong((String) object);
	}
	
	public static long parse(String object){
		return Long.parseLong(object);
	}

}
