/*
 * Parses decimal text into an int; non-numeric text, or a value outside the int range, throws
 * NumberFormatException.
 */
package com.tools.typefilter;

public class StringToInteger implements FilterRef<Integer, Object> {

	@Override
	public Integer filter(Object object) throws Exception {
		return Integer.parseInt((String) object);
	}
	
	public static Integer parse(String object){
		return Integer.parseInt(object);
	}

}
