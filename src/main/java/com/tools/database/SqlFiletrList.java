/*
 * Filter attaching an optional Sql that Database.waitTypeValue compiles in place of the value.
 */
package com.tools.database;

import com.tools.type.TypeFilterList;

/**
 * @function 数据库字段过滤器：获取相对应的字段数据的处理的接口
 */
public class SqlFiletrList extends TypeFilterList {
	Sql sql = null;

	public Sql getSql() {
		return sql;
	}

	public void setSql(Sql sql) {
		this.sql = sql;
	}
}
