/*
 * Float holder in the Number group, recording Float.class as its class.
 */
package com.tools.type;

public class TypeFloat extends Type.Number<Float>{
	public TypeFloat() {
		super();
		className = Float.class;
	}

	public TypeFloat(Float obj) {
		super(obj);
		className = Float.class;
	}

}
