/*
 * Checked exception Database throws for malformed templates and bad parameter values.
 */
package com.tools.database;

/**
 * @function 自定义运行异常
 */
@SuppressWarnings("serial")
public class SqlException extends Exception {
	public SqlException(String detailMessage) {
		super(detailMessage);
	}
}
