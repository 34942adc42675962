package com.tools.typefilter;

public class StringToCharacter implements FilterRef<Character,Object> {

	@Override
	public Character filter(Object object) throws Exception {
		return ((String)object).charAt(1);
	}
	
	/**
	 * Returns the second character; strings shorter than two characters throw.
	 */
	public static Character parse(String object){
		return object.charAt(1);
	}

}
