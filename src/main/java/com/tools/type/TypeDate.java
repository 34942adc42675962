/*
 * Date holder whose text is the date in yyyy-MM-dd HH:mm:ss, formatted by DateToString and wrapped
 * in quotes, or null when empty.
 */
package com.tools.type;

import com.tools.typefilter.DateToString;

import java.util.Date;

public class TypeDate extends Type<Date>{
	public TypeDate() {
		super();
		className = Date.class;
	}

	public TypeDate(Date obj) {
		super(obj);
		className = Date.class;
	}
	@Override
	public String toString() {
		if(object != null) {
			return "\"" + DateToString.format(object, "yyyy-MM-dd HH:mm:ss") + "\"";
		}else {
			return null;
		}
	}
}
