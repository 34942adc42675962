/*
 * Stores string settings as key/value rows in the `system_` table. createTable has to run once on
 * a new database before setValue or getValue is used. Both of those open the shared App database,
 * run their statements and close it in `finally`, logging any exception instead of throwing it.
 */
package com.talnovio.chuxing.database;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.tools.data.DataRef;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeData;
import com.tools.type.TypeString;

public class SyetemEdit {
	private static final String TAG = OrderEdit.class.getName();

	public static void createTable(Database db) throws Exception {
		Sql sql = new Sql("CREATE TABLE `system_`( " +
			"    `id` INTEGER CONSTRAINT `id` PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"     `key` VARCHAR(45), " +
			"     `value` VARCHAR(255)  " +
			");");
		db.exeSql(sql);
	}

	/**
	 * Looks before writing: if the SELECT finds no row for the key, the value is inserted,
	 * otherwise the existing row is updated. `key` has no unique constraint, so this check is what
	 * keeps one row per key.
	 */
	public static void setValue(String key, String value) {
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("SELECT * FROM `system_` WHERE `key`={key}");
				sql.addParam("key", key);
				// Both parameters are bound up front so that either statement installed by `set`
				// below finds them.
				sql.addParam("value", value);
				if (db.exeSql(sql) == 0) {
					sql.set("INSERT INTO `system_`(`key`,`value`) VALUES({key},{value})");
				} else {
					sql.set("UPDATE `system_` SET `value`={value} WHERE `key`={key}");
				}
				db.exeSql(sql);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static String getValue(String key) {
		TypeData<KeyValue> ret = new TypeData<KeyValue>(KeyValue.class);
		Database db = App.getData();
		try {
			if (db.open()) {
				Sql sql = new Sql("SELECT * FROM `system_` WHERE `key`={key}");
				sql.addParam("key", key);
				db.exeSql(sql, ret);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Returns null when no row matched or the query failed.
		return ret.isEmpty() ? null : (ret.get().value.get());
	}

	/**
	 * Receives one `system_` row, with fields named after the columns the SELECT returns.
	 */
	public static class KeyValue extends DataRef<KeyValue> {
		public TypeString key = new TypeString();
		public TypeString value = new TypeString();
	}
}
