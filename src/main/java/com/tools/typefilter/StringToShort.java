/*
 * Parses decimal text into a short; bad or out-of-range text throws NumberFormatException.
 */
package com.tools.typefilter;

public class StringToShort implements FilterRef<Short,Object> {

	@Override
	public Short filter(Object object) throws Exception {
		return Short.parseShort((String)object);
	}
	
	public static Short parse(String object){
		return Short.parseShort(object);
	}

}
