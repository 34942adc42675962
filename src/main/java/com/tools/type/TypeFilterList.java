/*
 * One link in a singly linked chain of filters owned by a Type; each filter reads and writes its
 * parent's value, optionally through a getCall or setCall conversion. find walks from the given
 * head and matches only the exact runtime class, so subclasses do not match. getNext reuses a
 * match or creates a new filter by reflection and places it before the given head. The name and
 * readWait fields are only stored and returned here.
 */
package com.tools.type;

import com.tools.typefilter.FilterRef;

@SuppressWarnings("unchecked")
public class TypeFilterList<T> {
	public enum ReadWait {
		NotReadWait,
		OnlyRead,
		OnlyWait,
		ReadWait,
		ReadNull;
	}
	protected TypeFilterList next = null;
	protected Type<T> parent = null;
	protected ReadWait readWait = ReadWait.ReadWait;
	protected FilterRef<Object, T> getCall = null;
	protected FilterRef<T, Object> setCall = null;
	protected String name = null;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ReadWait getReadWait() {
		return readWait;
	}
	public void setReadWait(ReadWait readWait) {
		this.readWait = readWait;
	}
	public void setGetCall(FilterRef<Object, T> onGetCall) {
		getCall = onGetCall;
	}
	public void setSetCall(FilterRef<T, Object> onSetCall) {
		setCall = onSetCall;
	}
	public Object get() throws Exception {
		if(getCall!=null) {
			// parent must be set first, as Type.filter does; otherwise this dereferences null.
			return getCall.filter(parent.object);
		}
		else {
			return parent.object;
		}
	}
	public void set(Object obj) throws Exception {
		if(setCall!=null) {
			parent.object = setCall.filter(obj);
		}else {
			// Without a setCall, the object is stored through an unchecked cast.
			parent.object = (T)obj;
		}
	}
	protected static TypeFilterList find(TypeFilterList filter,Class<? extends TypeFilterList> cls) {
		while(filter!=null) {
			if(filter.getClass().equals(cls)) {
				return filter;
			}
			filter = filter.next;
		}
		return null;
	}
	protected static TypeFilterList getNext(TypeFilterList filter,Class<? extends TypeFilterList> cls) throws Exception {
		TypeFilterList temp = filter;
		while(temp!=null) {
			if(temp.getClass().equals(cls)) {
				return temp;
			}
			temp = temp.next;
		}
		// newInstance needs an accessible no-argument constructor; its failures propagate as the
		// declared Exception.
		temp = cls.newInstance();
		temp.next = filter;
		return temp;
	}
}
