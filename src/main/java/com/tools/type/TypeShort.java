/*
 * Short holder in the Number group, recording Short.class as its class.
 */
package com.tools.type;

public class TypeShort extends Type.Number<Short>{
	public TypeShort() {
		super();
		className = Short.class;
	}

	public TypeShort(Short obj) {
		super(obj);
		className = Short.class;
	}
}
