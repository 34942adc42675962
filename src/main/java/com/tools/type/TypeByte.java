/*
 * Byte holder in the Number group, recording Byte.class as its class.
 */
package com.tools.type;

public class TypeByte extends Type.Number<Byte>{
	public TypeByte() {
		super();
		className = Byte.class;
	}
	public TypeByte(Byte obj) {
		super(obj);
		className = Byte.class;
	}
}
