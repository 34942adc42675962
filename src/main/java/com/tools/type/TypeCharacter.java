/*
 * Character holder that records Character.class as its class in both constructors.
 */
package com.tools.type;

public class TypeCharacter extends Type<Character>{
	public TypeCharacter() {
		super();
		className = Character.class;
	}
	public TypeCharacter(Character obj) {
		super(obj);
		className = Character.class;
	}
}
