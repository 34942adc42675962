/*
 * Generic holder for one value plus an optional chain of TypeFilterList objects, each found by its
 * exact class. Plain get and set touch the value directly. get(key) and set(key, o) go through the
 * matching filter, whose callbacks convert on read or write, and fall back to the raw value when
 * no filter of that class exists. filter(key) creates or reuses a filter and links it back to this
 * holder.
 */
package com.tools.type;

/**
 * 类型基类实现类
 */
public class Type<T> implements Base, Cloneable {
	public static final String TAG = "Type";
	protected T object = null;
	protected TypeFilterList filter = null;
	protected Class<?> className = null;
	public Type() {
		super();
	}
	public Type(Class<T> cls) {
		super();
		className = cls;
	}
	public Type(T object) {
		super();
		this.object = object;
	}
	public Type(T object,Class<T> cls) {
		super();
		this.object = object;
		className = cls;
	}

	public Class<?> getClassName() {
		return className;
	}
	public T get() {
		return object;
	}
	public void set(T o) {
		object = o;
	}
	public Object get(Class<? extends TypeFilterList> key) throws Exception {
		TypeFilterList match = TypeFilterList.find(filter, key);
		if(match != null) {
			return match.get();
		}
		return object;
	}
	public void set(Class<? extends TypeFilterList> key,T o) throws Exception {
		TypeFilterList match = TypeFilterList.find(filter, key);
		if(match != null) {
			match.set(o);
		}else {
			object = o;
		}
	}
	public<E extends TypeFilterList> E filter(Class<E> key) throws Exception {
		filter = TypeFilterList.getNext(filter, key);
		// Set so that the filter's get and set can read and write this holder's object.
		filter.parent = this;
		@SuppressWarnings("unchecked")
		E  ret = (E)filter;
		return ret;
	}
	@SuppressWarnings("unchecked")
	public<E extends TypeFilterList> E getfilter(Class<E> key) throws Exception {
		return (E) TypeFilterList.find(filter, key);
	}
	public boolean isEmpty() {
		return object == null;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		@SuppressWarnings("unchecked")
		Type<T> ret = (Type<T>)super.clone();
		// Object.clone copies fields shallowly, so the copy shares className and the filter chain
		// but starts with no value.
		ret.object = null;
		return ret;
	}
	@Override
	public boolean equals(Object obj) {
		// A null argument equals a holder whose value is null, so new TypeString().equals(null) is
		// true.
		if(this==obj || (obj==null && object==null)) { // 判断对象是否相同
            return true;
        }
		if((obj==null && object!=null) || (obj!=null && object==null)) {
			return false;
		}else {
			// Another holder compares by its wrapped value; any other object is compared directly
			// with the value, so new TypeInteger(5).equals(5) is true.
			if(obj instanceof Type<?>) {
				return object.equals(((Type<?>)obj).object);
			}else {
				return object.equals(obj);
			}
		}
	}
	@Override
	public String toString() {
		if(object != null) {
			// Values are wrapped in double quotes; a null value gives a null reference, not the
			// text "null".
			return "\"" + object.toString() + "\"";
		}else {
			return null;
		}
	}
	/**
	 * Subclass grouping the numeric wrappers, with no behaviour of its own.
	 */
	public static class Number<T> extends Type<T>{
		public Number() {
			super();
		}
		public Number(T obj) {
			super(obj);
		}
	}
}
