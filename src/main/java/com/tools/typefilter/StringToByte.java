/*
 * Parses decimal text into a byte from -128 to 127; out-of-range or non-numeric text throws
 * NumberFormatException.
 */
package com.tools.typefilter;

public class StringToByte implements FilterRef<Byte,Object> {

	@Override
	public Byte filter(Object object) throws Exception {
		return Byte.parseByte((String)object);
	}
	
	public static Byte parse(String object){
		return Byte.parseByte(object);
	}

}
