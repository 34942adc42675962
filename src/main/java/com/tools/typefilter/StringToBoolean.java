/*
 * Parses "true" in any letter case as true and all other text as false; filter casts its input to
 * String, so a non-String input throws.
 */
package com.tools.typefilter;

public class StringToBoolean implements FilterRef<Boolean,Object> {

	@Override
	public Boolean filter(Object object) throws Exception {
		return Boolean.parseBoolean((String)object);
	}
	
	public static Boolean parse(String object){
		return object != null ? Boolean.parseBoolean(object) : false;
	}

}
