/*
 * Adapts the generic Database layer to an on-device SQLite file, with a single SQLiteDatabase
 * handle that is opened lazily and reused. execute runs SQL with no result, and query turns each
 * cursor row into a new instance of the array's element class. QueryValue matches each non-null
 * column to a field or filter on that object, and setValue then converts the SQLite storage class
 * into the field's Java type. Statement handling and the transaction and savepoint methods do
 * nothing here, so each statement runs on its own.
 */
package com.tools.database.plugin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tools.data.DataRef;
import com.tools.database.Database;
import com.tools.database.DatabaseConfig;
import com.tools.database.Savepoint;
import com.tools.database.SqlFiletrList;
import com.tools.type.Type;
import com.tools.type.TypeArray;
import com.tools.type.TypeBoolean;
import com.tools.type.TypeByte;
import com.tools.type.TypeCharacter;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeFloat;
import com.tools.type.TypeInteger;
import com.tools.type.TypeLong;
import com.tools.type.TypeShort;
import com.tools.type.TypeString;
import com.tools.typefilter.StringToByte;
import com.tools.typefilter.StringToCharacter;
import com.tools.typefilter.StringToDate;
import com.tools.typefilter.StringToDouble;
import com.tools.typefilter.StringToFloat;
import com.tools.typefilter.StringToInteger;
import com.tools.typefilter.StringToLong;
import com.tools.typefilter.StringToShort;

import java.io.File;
import java.util.Calendar;

public class DatabaseSqlite extends Database {
	private static final String TAG = DatabaseSqlite.class.getName();
	private DatabaseConfig config = null;
	/**
	 * Shared by execute and query; it is null until getConnection runs, so a connection must be
	 * opened before any SQL call.
	 */
	private SQLiteDatabase sqlite = null;
	private boolean isCommit = false;

	public DatabaseSqlite(DatabaseConfig config) {
		this.config = config;
	}

	/**
	 * 获取配置
	 */
	@Override
	public DatabaseConfig getConfig() {
		return config;
	}

	@Override
	protected boolean getConnection() {
		boolean connected = true;
		// Reopens only when there is no handle or it was closed, so repeated calls reuse one open
		// database.
		if (sqlite == null || !sqlite.isOpen()) {
			File sqPath = new File(config.Url().get());
			if (!sqPath.exists() && !sqPath.isDirectory()) {
				sqPath.mkdirs();
			}
			// The file path is plain concatenation of Url and TableName, so Url must end with a
			// separator: "/data/db/" and "app.db" give "/data/db/app.db".
			sqlite = SQLiteDatabase.openOrCreateDatabase(config.Url().get() + config.TableName().get(), null);
			connected = sqlite != null;
		}
		return connected;
	}

	@Override
	protected boolean createStatement(boolean isProc) {

		return true;
	}

	@Override
	protected boolean closeConnection() {
		// Closing an absent or already closed handle is skipped, so this may be called more than
		// once.
		if (sqlite != null && sqlite.isOpen()) {
			sqlite.close();
		}
		return true;
	}

	@Override
	protected boolean closeStatement() {

		return true;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {

	}

	@Override
	public boolean getAutoCommit() throws Exception {

		return false;
	}

	@Override
	public void commit() throws Exception {

	}

	@Override
	public Savepoint setSavepoint() throws Exception {

		return null;
	}

	@Override
	public void rollback(Savepoint savepoint) throws Exception {

	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws Exception {

	}

	@Override
	public void rollback() {

	}

	@Override
	protected int execute(String sql) throws Exception {
		// execSQL reports no affected-row count, so this always returns 0.
		int count = 0;
		sqlite.execSQL(sql);
		return count;
	}

	// 真实查询实现
	@Override
	protected int query(String sql, TypeArray<? extends DataRef> datas, int limit) throws Exception {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = sqlite.rawQuery(sql.toString(), null);
			DataRef<?> object = null;
			// With limit 0 the cursor is opened but no rows are read, and 0 is returned.
			if (limit != 0) {
				while (cursor.moveToNext()) {
					// -2 表示不限制条数
					if (count < limit || -2 == limit) {
						// The element class needs a public no-argument constructor, or newInstance
						// throws out of query.
						object = (DataRef<?>) datas.getClassName().newInstance();
						QueryValue(cursor, object);
						datas.addObject(object);
					}
					count++;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	private void QueryValue(Cursor cursor, DataRef<?> object) throws Exception {
		Type<?> field = null;
		Type<SqlFiletrList> outFilter = new Type<>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// Null columns are skipped, so the matching field keeps whatever value the new
			// instance gave it.
			if (!cursor.isNull(i)) {
				int sqltype = cursor.getType(i);
				String columnName = cursor.getColumnName(i);
				if (columnName != null) {
					// Column names are lowercased before lookup, so field names must match in
					// lowercase form.
					field = FindField(object, columnName.toLowerCase(), outFilter);
					if (field != null) {
						// outFilter is created once per row and not cleared between columns.
						SqlFiletrList filter = outFilter.get();
						if (filter != null) {
							// Columns whose filter is marked OnlyRead or NotReadWait are never
							// loaded from the database.
							if (filter.getReadWait() == TypeFilterList.ReadWait.OnlyRead || filter.getReadWait() == TypeFilterList.ReadWait.NotReadWait) {
								continue;
							}
							if (Cursor.FIELD_TYPE_BLOB == sqltype) {// BLOB
								filter.set(cursor.getBlob(i));
							} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {// float
								filter.set(cursor.getFloat(i));
							} else if (Cursor.FIELD_TYPE_INTEGER == sqltype) {// integer
								filter.set(cursor.getInt(i));
							} else if (Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
								filter.set(cursor.getString(i));
							}
						} else {
							setValue(cursor, field, sqltype, i);
						}
					}
				}
			}
		}
	}

	// 给对象赋值
	private void setValue(Cursor cursor, Type<?> field, int sqltype, int i) {
		// The instanceof checks run in order, and the first match wins. A field whose type matches
		// none of them is left unchanged.
		if (field instanceof TypeShort) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				((TypeShort) field).set(cursor.getShort(i));
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeShort) field).set(cursor.getShort(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeShort) field).set(StringToShort.parse(cursor.getString(i)));
			}
		} else if (field instanceof TypeLong) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				((TypeLong) field).set(cursor.getLong(i));
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeLong) field).set(cursor.getLong(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeLong) field).set(StringToLong.parse(cursor.getString(i)));
			}
		} else if (field instanceof TypeInteger) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				((TypeInteger) field).set(cursor.getInt(i));
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeInteger) field).set(cursor.getInt(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeInteger) field).set(StringToInteger.parse(cursor.getString(i)));
			}
		} else if (field instanceof TypeEnum) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				// Enum fields are stored as their integer value. Float columns are truncated by
				// getInt, and text is parsed as an integer first.
				setEnumValue((TypeEnum<?>) field, cursor.getInt(i));
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				setEnumValue((TypeEnum<?>) field, cursor.getInt(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				setEnumValue((TypeEnum<?>) field, StringToInteger.parse(cursor.getString(i)));
			}
		} else if (field instanceof TypeFloat) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				((TypeFloat) field).set(cursor.getFloat(i));
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeFloat) field).set(cursor.getFloat(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeFloat) field).set(StringToFloat.parse(cursor.getString(i)));
			}
		} else if (field instanceof TypeDouble) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				((TypeDouble) field).set(cursor.getDouble(i));
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeDouble) field).set(cursor.getDouble(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeDouble) field).set(StringToDouble.parse(cursor.getString(i)));
			}
		} else if (field instanceof TypeCharacter) {
			// For character and byte fields, text takes only its first character before parsing.
			if (Cursor.FIELD_TYPE_INTEGER == sqltype || Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeCharacter) field).set((char) cursor.getInt(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeCharacter) field).set(StringToCharacter.parse(cursor.getString(i).substring(0, 1)));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype) {
				((TypeCharacter) field).set((char) cursor.getBlob(1)[0]);
			}
		} else if (field instanceof TypeByte) {
			if (Cursor.FIELD_TYPE_INTEGER == sqltype || Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeByte) field).set((byte) cursor.getInt(i));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype || Cursor.FIELD_TYPE_STRING == sqltype || sqltype == Cursor.FIELD_TYPE_NULL) {// string
				((TypeByte) field).set(StringToByte.parse(cursor.getString(i).substring(0, 1)));
			} else if (Cursor.FIELD_TYPE_BLOB == sqltype) {
				((TypeByte) field).set((byte) cursor.getBlob(1)[0]);
			}
		} else if (field instanceof TypeBoolean) {
			// Any non-zero number means true. Text is true only when it equals "true" ignoring
			// case, so "1" or "yes" give false.
			if (Cursor.FIELD_TYPE_INTEGER == sqltype) {
				((TypeBoolean) field).set(cursor.getInt(i) == 0 ? false : true);
			} else if (Cursor.FIELD_TYPE_FLOAT == sqltype) {
				((TypeBoolean) field).set(0f == cursor.getFloat(i) ? false : true);
			} else if (Cursor.FIELD_TYPE_STRING == sqltype) {// string
				((TypeBoolean) field).set("true".equals(cursor.getString(i).toLowerCase()));
			}
		} else if (field instanceof TypeString) {
			((TypeString) field).set(cursor.getString(i));
		} else if (field instanceof TypeDate) {
			// Numeric dates are read as epoch milliseconds. Text must match the yyyy-MM-dd
			// HH:mm:ss pattern.
			if (Cursor.FIELD_TYPE_INTEGER == sqltype || Cursor.FIELD_TYPE_FLOAT == sqltype) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(cursor.getLong(i));
				((TypeDate) field).set(cal.getTime());
			} else if (Cursor.FIELD_TYPE_STRING == sqltype) {
				((TypeDate) field).set(StringToDate.parse(cursor.getString(i), "yyyy-MM-dd HH:mm:ss"));
			}
		}
	}
}
