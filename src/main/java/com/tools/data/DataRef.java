/*
 * Base for records whose data sits in Type-typed fields, found by reflection over the runtime
 * class and each superclass up to but not including DataRef; private fields are read via
 * setAccessible.
 */
package com.tools.data;

import com.tools.type.Base;
import com.tools.type.Type;

import java.lang.reflect.Field;

/**
 * @function 数据引用基类：可以通过TableName标记数据库表格，反射遍历Type成员，判断是否为空
 */
public class DataRef<T extends DataRef<?>> implements Base {
	protected String tableName = null;
	/**
	 * Walks up from the runtime class and copies the first field named TableName. It runs before
	 * subclass field initializers, so a static field is read normally but an instance field still
	 * holds its default. Any failure leaves tableName null.
	 */
	public DataRef() {
		try {
			Class<?> cla = this.getClass();
			while (null != cla && cla != DataRef.class) {
				Field field = null;
				try {
					field = cla.getDeclaredField("TableName");
				} catch (NoSuchFieldException e) {
					// 本类没有声明，继续查父类
				}
				if (null != field) {
					field.setAccessible(true);
					this.tableName = (String) field.get(this);
					return;
				}else{
					cla = cla.getSuperclass();
				}
			}
			return;
		} catch (Exception e) {

		}
	}

	/**
	 * Returns false at the first Type field that is non-null and not empty; null fields and
	 * reflection errors count as empty, so a class with no Type fields is empty.
	 */
	public boolean isEmpty() {
		try {
			Class<?> cla = this.getClass();
			while (null != cla && cla != DataRef.class) {
				for (Field field : cla.getDeclaredFields()) {
					field.setAccessible(true);
					if (isExtendsClass(field.getType(), Type.class)) {
						Object type = field.get(this);
						if (null != type && !((Type<?>) type).isEmpty()) {
							return false;
						}
					}
				}
				cla = cla.getSuperclass();
			}
		} catch (Exception e) {
		}
		return true;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public static boolean isExtendsClass(Class<?> src, Class<?> dis) {
		while (null != src) {
			if (src == dis) {
				return true;
			} else {
				src = src.getSuperclass();
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		try {
			Class<?> cla = this.getClass();
			while (null != cla && cla != DataRef.class) {
				for (Field field : cla.getDeclaredFields()) {
					field.setAccessible(true);
					if (isExtendsClass(field.getType(), Type.class)) {
						Object type = field.get(this);
						if (null == type) {
							ret.append("\"").append(field.getName()).append("\"").append(":").append("null,");
						} else {
							ret.append("\"")
									.append(field.getName())
									.append("\"")
									.append(":")
									.append(((Type<?>) type).toString())
									.append(",");
						}
					}
				}
				cla = cla.getSuperclass();
			}
		} catch (Exception e) {
		}
		// Builds text like {"a":<value>,"b":null} from Type fields, subclass first, cutting the
		// trailing comma; null when no field was written.
		return 1 < ret.length() ? "{" + ret.substring(0, ret.length() - 1) + "}" : null;
	}
}
