/*
 * Connection settings kept as Type fields, which DataRef reflection can read, plus the Database
 * class used to build connections. get hands out a pooled Database when ThreadCount is above zero
 * and a fresh one otherwise.
 */
package com.tools.database;

import android.util.Log;

import com.tools.data.DataRef;
import com.tools.database.plugin.DatabaseSqlite;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

import java.lang.reflect.Constructor;

/**
 * @function 数据库配置文件,保存数据库包括地址用户账户密码和表格及特殊参数
 * @comment 支持MySQL sqlite
 */
public class DatabaseConfig extends DataRef<DatabaseConfig> {
	private TypeString url = new TypeString("jdbc:mysql://localhost:3306/");
	private TypeString userName = new TypeString("root");
	private TypeString userPass = new TypeString("root");
	/**
	 * Shadows DataRef's tableName: TableName() returns this field, while getTableName() returns
	 * the inherited String.
	 */
	private TypeString tableName = new TypeString("test");
	private TypeString param = new TypeString("?useUnicode=true&characterEncoding=UTF-8");
	private TypeString driverName = new TypeString("frame.database.plugin.DatabaseMySql");

	/**
	 * Set by default, so driverName is only loaded when driver is set to null.
	 */
	private Class<? extends Database> driver = DatabaseSqlite.class;

	public TypeString Url() {
		return url;
	}

	public TypeString UserName() {
		return userName;
	}

	public TypeString UserPass() {
		return userPass;
	}

	public TypeString TableName() {
		return tableName;
	}

	public TypeString Param() {
		return param;
	}

	public TypeString DriverName() {
		return driverName;
	}

	public Class<? extends Database> getDriver() {
		return driver;
	}

	public void setDriver(Class<? extends Database> driver) {
		this.driver = driver;
	}

	public Database get() {
		if (!this.threadCount.isEmpty() && 0 < this.threadCount.get()) {
			return DatabasePool.get().getDatabase(this);
		} else {
			return getDatabase();
		}
	}

	/**
	 * Builds a new instance on every call through the driver's constructor taking DatabaseConfig,
	 * which may be non-public; failures are logged and give null.
	 */
	public Database getDatabase() {
		try {
			if (null == driver && !driverName.isEmpty()) {
				driver = (Class<? extends Database>) Class.forName(driverName.get());
			}
			if (null != driver) {
				Constructor<? extends Database> constructor = driver
						.getDeclaredConstructor(DatabaseConfig.class);
				constructor.setAccessible(true);
				return constructor.newInstance(this);
			}
		} catch (Exception e) {
			Log.e("", e.getMessage(), e);
		}
		return null;
	}

	private TypeInteger threadCount = new TypeInteger(0);

	public TypeInteger ThreadCount() {
		return threadCount;
	}
}
