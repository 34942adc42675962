/*
 * String holder that records String.class as its class in both constructors.
 */
package com.tools.type;

public class TypeString extends Type<String>{
	public TypeString() {
		super();
		className = String.class;
	}
	public TypeString(String obj) {
		super(obj);
		className = String.class;
	}
}
