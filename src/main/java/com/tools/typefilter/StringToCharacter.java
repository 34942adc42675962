package com.tools.typefilter;

public class StringToCharacter implements FilterRef<Character,Object> {

	@Override
	public Character filter(Object object) throws Exception {
		return ((String)object).charAt(0);
	}
	
	/**
	 * Returns the first character; an empty string throws.
	 */
	public static Character parse(String object){
		return object.charAt(0);
	}

}
