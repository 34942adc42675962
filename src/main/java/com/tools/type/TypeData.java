/*
 * Holder for a DataRef value, taking its class from the caller instead of fixing it.
 */
package com.tools.type;

import com.tools.data.DataRef;

public class TypeData<T extends DataRef<?>> extends Type<T> {

	public TypeData(Class<T> cls) {
		super(cls);
	}

	public TypeData(T obj,Class<T> cls) {
		super(obj,cls);
	}

}
