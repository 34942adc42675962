/*
 * Integer holder in the Number group, recording Integer.class as its class.
 */
package com.tools.type;

public class TypeInteger extends Type.Number<Integer>{
	public TypeInteger() {
		super();
		className = Integer.class;
	}

	public TypeInteger(Integer obj) {
		super(obj);
		className = Integer.class;
	}
}
