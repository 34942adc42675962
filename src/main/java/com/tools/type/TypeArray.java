/*
 * List holder whose value is an ArrayList of Base elements, with list methods that forward to it.
 * Each forwarder checks for a null list, which only the ArrayList constructor can produce, and
 * then returns null, false or 0 instead of throwing. className records the element class, not the
 * list class.
 */
package com.tools.type;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class TypeArray<T extends Base> extends Type<ArrayList<T>>{
	public TypeArray(Class<T> cls) {
		super();
		object = new ArrayList<T>();
		className = cls;
	}

	public TypeArray(T[] obj, Class<T> cls) {
		super();
		object = new ArrayList<T>();
		// Elements are copied into a new list, so later changes to the array are not seen here.
		for(T o:obj) {
			object.add(o);
		}
		className = cls;
	}

	public TypeArray(ArrayList<T> obj, Class<T> cls) {
		super(obj);
		className = cls;
	}
	public T remove(int index) {
		if(object != null) {
			return object.remove(index);
		}
		return null;
	}
	public boolean remove(Object o) {
		if(object != null) {
			return object.remove(o);
		}
		return false;
	}
	public void clear() {
		if(object != null) {
			object.clear();
		}
	}
	public int size() {
		if(object != null) {
			return object.size();
		}
		return 0;
	}
	public boolean add(T o) {
		if(object != null) {
			return object.add(o);
		}
		return false;
	}
	public boolean addObject(Object o) {
		if(object != null) {
			// The cast is erased at run time, so the element type is not checked at this point.
			return object.add((T)o);
		}
		return false;
	}
	public void add(int index,T o) {
		if(object != null) {
			object.add(index,o);
		}
	}
	public T get(int index) {
		if(object != null) {
			return object.get(index);
		}
		return null;
	}
	public T set(int index,T o) {
		if(object != null) {
			return object.set(index, o);
		}
		return null;
	}
	@Override
	public String toString() {
		// Unlike Type, the list text is not wrapped in quotes; each element prints with its own
		// toString.
		if(object != null) {
			return object.toString();
		}else {
			return null;
		}
	}
}
