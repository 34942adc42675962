/*
 * Boolean holder that records Boolean.class as its class whichever constructor is used.
 */
package com.tools.type;

public class TypeBoolean extends Type<Boolean>{
	public TypeBoolean() {
		super();
		className = Boolean.class;
	}

	public TypeBoolean(Boolean obj) {
		super(obj);
		className = Boolean.class;
	}
}
