/*
 * Type filter used for JSON mapping that also holds a list of key names.
 */
package com.tools.Json;

import com.tools.type.TypeFilterList;

public class JsonFiletrList extends TypeFilterList {
	String[] keys = null;
	public String[] getKeys() {
		return keys;
	}
	public void setKeys(String... keys) {
		this.keys = keys;
	}
}
