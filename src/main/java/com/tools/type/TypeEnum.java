/*
 * Enum holder whose class comes from the caller and whose text is the ordinal followed by the
 * name.
 */
package com.tools.type;

public class TypeEnum<T extends Enum<?>> extends Type<T> {

	public TypeEnum(Class<T> cls) {
		super();
		className = cls;
	}

	public TypeEnum(T obj,Class<T> cls) {
		super(obj);
		className = cls;
	}
	@Override
	public String toString() {
		if(object != null) {
			// A constant at ordinal 2 named RED prints as "2(RED)", quotes included.
			StringBuffer stringbuffer = new StringBuffer(object.ordinal() + "");
			return "\"" + stringbuffer.append("(").append(object.toString()).append(")").toString() + "\"";
		}else {
			return null;
		}
	}
}
