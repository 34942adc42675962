/*
 * Double holder in the Number group, recording Double.class as its class.
 */
package com.tools.type;

public class TypeDouble extends Type.Number<Double>{
	public TypeDouble() {
		super();
		className = Double.class;
	}
	public TypeDouble(Double obj) {
		super(obj);
		className = Double.class;
	}
}
