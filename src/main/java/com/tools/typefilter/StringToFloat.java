/*
 * Parses text into a float; non-numeric text throws NumberFormatException from both parse and
 * filter.
 */
package com.tools.typefilter;

public class StringToFloat implements FilterRef<Float,Object> {

	@Override
	public Float filter(Object object) throws Exception {
		return Float.parseFloat((String)object);
	}
	
	public static Float parse(String object){
		return Float.parseFloat(object);
	}

}
