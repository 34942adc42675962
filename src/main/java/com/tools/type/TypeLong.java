/*
 * Long holder in the Number group, recording Long.class as its class.
 */
package com.tools.type;

public class TypeLong extends Type.Number<Long>{
	public TypeLong() {
		super();
		className = Long.class;
	}
	public TypeLong(Long obj) {
		super(obj);
		className = Long.class;
	}
}
