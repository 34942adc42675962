/*
 * Mutable SQL template plus named parameters, built by chaining add, set and addParam and compiled
 * by Database.exeSql, which fills {name} placeholders from getParams(). The buffer and map
 * themselves are returned, so later changes affect the next compile.
 */
package com.tools.database;

import java.util.HashMap;
import java.util.Map;

/**
 * @function Sql操作数据库接口：使用StringBuffer用省去多次重新分配空间的开销，提高了执行效率
 */
public class Sql {
	protected final StringBuffer sql = new StringBuffer();
	protected final Map<String, Object> params = new HashMap<String, Object>();
	public Sql(String sql) {
		this.sql.append(sql);
	}

	public Sql add(String sql) {
		this.sql.append(sql);
		return this;
	}

	/**
	 * Clears only the text; parameters remain until clearParams().
	 */
	public Sql set(String sql) { // 清楚之前的，对缓存进行复用
		this.sql.setLength(0);
		this.sql.append(sql);
		return this;
	}

	public Sql addParam(String name, Object val) { // 记录固定参数，执行sql的时候会优先使用此记录过的替换
		params.put(name, val);
		return this;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void clearParams() {
		params.clear();
	}

	public StringBuffer getStringBuffer() {
		return this.sql;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
