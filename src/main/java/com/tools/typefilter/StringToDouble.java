/*
 * Parses text into a double. parse and filter throw on bad input, while parseToDouble swallows any
 * exception.
 */
package com.tools.typefilter;

public class StringToDouble implements FilterRef<Double,Object> {

	@Override
	public Double filter(Object object) throws Exception {
		return Double.parseDouble((String)object);
	}
	
	public static double parse(String object){
		return Double.parseDouble(object);
	}
	
	public static Double parseToDouble(String object){
		// Stays null when parsing fails, e.g. for "abc" or a null string.
		Double result = null;
		try {
			result = Double.parseDouble(object);
		} catch (Exception e) {
		}
		return result;
	}

}
