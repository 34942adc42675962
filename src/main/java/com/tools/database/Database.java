/*
 * Turns a Sql template with named parameters into literal SQL text and hands it to the subclass's
 * query or execute. getString scans the template once into a tree of Param nodes for {...}
 * placeholders, :[...] per-element sub-templates and backtick column names. compileString then
 * walks that tree, writing values through waitTypeValue, which quotes strings, formats dates,
 * writes enums as ordinals and applies SqlFiletrList filters. isOccupy, setThread and setPool tie
 * an instance to a DatabasePool.
 */
package com.tools.database;

import android.util.Log;

import com.tools.data.DataRef;
import com.tools.type.Type;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.typefilter.DateToString;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

/**
 * @function 数据库操作基类接口
 */
public abstract class Database {

	private static final String TAG = Database.class.getName();
	private static boolean allDebug = false;
	/**
	 * Copied from allDebug at creation, so setAllDebug only affects instances made afterwards.
	 */
	protected boolean debug = allDebug; // 调试使用
	private StringBuffer strSql = null; // 原始 sql格式的数据

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Database() {

	}

	public int exeSql(Sql sql) throws Exception {
		return exeSql(sql, new TypeArray(DataRef.class), -1);
	}

	/**
	 * Runs with a limit of 1 and, when a row came back, writes it into the TypeData's private
	 * object field on Type by reflection.
	 */
	public int exeSql(Sql sql, TypeData<? extends DataRef> data) throws Exception {
		TypeArray<? extends DataRef> array = new TypeArray(data.getClassName());
		if (0 < exeSql(sql, array, 1)) { // 已经处理数据了
			Field field = Type.class.getDeclaredField("object");
			field.setAccessible(true);
			field.set(data, array.get(0));
			return 1;
		} else {
			return 0;
		}
	}

	public int exeSql(Sql sql, TypeArray<? extends DataRef> array) throws Exception {
		return exeSql(sql, array, -2);
	}

	/**
	 * Compiles into strSql, which toString later shows, then routes on the first six characters.
	 * Text longer than six that starts with select in any case goes to query; anything else,
	 * including text with leading spaces, goes to execute. A null sql returns 0.
	 */
	public int exeSql(Sql sql, TypeArray<? extends DataRef> array, int count) throws Exception {
		int ret = 0;
		if (null != sql) {
			strSql = new StringBuffer();

			getString(strSql, sql.getStringBuffer(), sql.getParams());
			if (6 < strSql.length() && "select".equals(strSql.substring(0, 6).toLowerCase())) {// 判断sql语句是查询的查询
				ret = query(strSql.toString(), array, count);
			} else {// 增删改执行语句不需要数组
				ret = execute(strSql.toString());
			}
		}
		return ret;
	}

	/**
	 * First pass: tracks single-quoted literals, where brackets are plain text, and backslash
	 * escapes, whose next character is never interpreted, while keeping a stack of open Param
	 * nodes under a root. Each opening {, [ or backtick becomes a child of the current top and is
	 * pushed; its closer pops it and records end. Bad nesting throws SqlException quoting the
	 * offset and text.
	 */
	protected void getString(StringBuffer strSql, StringBuffer sql, Map<String, Object> mapParam) throws Exception {
		LinkedList<Param> index = new LinkedList<Param>();
		char ch = 0;
		char backtick = 0; // 反引号标记
		char backslash = 0; // 反斜杠转义标记
		boolean unquoted = true;

		Param param = new Param(0, ch);
		index.push(param);

		for (int i = 0; i < sql.length(); i++) {
			ch = sql.charAt(i);
			if (0 != backslash) { // 被转义的字符原样保留
				backslash = 0;
			} else if ('[' == ch && unquoted) {
				// [ opens a per-element sub-template: legal only right after a colon, as in
				// {list:[...]}, and never directly inside another [.
				if (!index.isEmpty()) {
					if ('[' == index.getFirst().tag) {
						syntaxError(sql, i, i + 1);
					}
				} else {
					syntaxError(sql, i, i + 1);
				}

				if (0 == i || ':' != sql.charAt(i - 1)) {
					syntaxError(sql, i - 1, i + 1);
				}

				param = new Param(i, '[');
				index.getFirst().params.add(param);
				index.push(param);
			} else if ('{' == ch && unquoted) {
				if (0 != i && ':' == sql.charAt(i - 1)) {
					syntaxError(sql, i - 1, i + 1);
				}

				param = new Param(i, '{');
				index.getFirst().params.add(param);
				index.push(param);
			} else if ('}' == ch && unquoted) {
				if (!index.isEmpty()) {
					param = index.poll();
					// Rejects a mismatched closer, an empty {} and a name ending in a colon such
					// as {a:}.
					if ('{' != param.tag || i == param.start + 1 || i == param.point + 1) {
						syntaxError(sql, param.start, i + 1);
					}
					param.end = i;
				} else {
					syntaxError(sql, i, i + 1);
				}
			} else if (']' == ch && unquoted) {
				if (!index.isEmpty()) {
					param = index.poll();
					if ('[' != param.tag || i == param.start + 1) {
						syntaxError(sql, param.start, i + 1);
					}
					param.end = i;
				} else {
					syntaxError(sql, i, i + 1);
				}
			} else if (':' == ch && unquoted) {
				// The colon splits name from field or template in the innermost {; it is an error
				// directly in [ or as the first character of a {. At top level or in backticks it
				// only sets point, which compileString ignores there.
				if (!index.isEmpty()) {
					param = index.getFirst();
					if ('[' == param.tag || ('{' == param.tag && param.start + 1 == i)) {
						syntaxError(sql, param.start, i + 1);
					}
					param.point = i;
				}
			} else if ('\'' == ch && unquoted) {
				unquoted = false;
			} else if ('\'' == ch && !unquoted) {
				unquoted = true;
			} else if ('\\' == ch) {
				backslash = '\\';
			} else if ('`' == ch && 0 == backtick && unquoted) {
				backtick = '`';
				param = new Param(i, '`');
				index.getFirst().params.add(param);
				index.push(param);
			} else if ('`' == ch && '`' == backtick && unquoted) {
				backtick = 0;
				param = index.poll();
				if ('`' != param.tag || i == param.start + 1) {
					syntaxError(sql, param.start, i + 1);
				}
				param.end = i;
			}
		}

		if (1 < index.size()) {
			param = index.poll();
			throw new SqlException("书写错误：" + param.start + "  " + sql.substring(param.start, sql.length()));
		}

		param = index.poll();
		param.end = sql.length();
		compileString(strSql, sql, param, 0, mapParam, null);
	}

	protected void syntaxError(StringBuffer sql, int start, int end) throws SqlException {
		throw new SqlException("书写错误：" + start + "  " + sql.substring(start, end));
	}

	/**
	 * Second pass: copies template text from start up to this node, writes the node's output and
	 * returns the offset after its closer, where the caller resumes copying. defaultValue carries
	 * the current list element that {?} stands for.
	 */
	protected int compileString(StringBuffer strSql, StringBuffer sql, Param param, int start,
			Map<String, Object> mapParam, Object defaultValue) throws Exception {
		strSql.append(sql.substring(start, param.start));

		int nextTemp = param.start;
		if ('{' == param.tag) {
			Object value;
			// Plain {name} or {?}: the value from the Sql's params, or the current element for ?,
			// is written as one value; an unknown name writes null.
			if (-1 == param.point) {
				String name = sql.substring(param.start + 1, param.end);
				if ("?".equals(name)) {
					value = defaultValue;
				} else {
					value = mapParam.get(name);
				}
				waitTypeValue(strSql, value, null);
				nextTemp = param.end;
			} else {
				String name = sql.substring(param.start + 1, param.point);
				if ("?".equals(name)) {
					value = defaultValue;
				} else {
					value = mapParam.get(name);
				}
				// {name:[template]sep}: the [ child is compiled once per element with that element
				// as {?}, and the text between ] and } goes between elements. For ids holding 1, 2
				// and 3, {ids:[{?}],} yields 1,2,3. A DataRef or TypeData is compiled once.
				if (0 < param.params.size()) {
					Param temp = param.params.get(0);
					if (null != value && value instanceof TypeArray) {
						ArrayList<?> array = (ArrayList<?>) ((TypeArray<?>) value).get();
						compileArray(strSql, sql, param, mapParam, temp, array);
					} else if (null != value && value instanceof ArrayList) {
						compileArray(strSql, sql, param, mapParam, temp, (ArrayList<?>) value);
					} else if (null != value && (value instanceof TypeData || value instanceof DataRef)) {
						compileString(strSql, sql, temp, temp.start, mapParam, value);
					} else if (null != value && value instanceof Object[]) {
						Object[] array = (Object[]) value;
						for (int i = 0; i < array.length; i++) {
							int next = compileString(strSql, sql, temp, temp.start, mapParam, array[i]);
							if (i < array.length - 1) {
								strSql.append(sql.substring(next, param.end));// 默认为逗号
							}
						}
					} else {
						throw new SqlException("数组参数 " + name + " 不能为 ：" + value + "  应为 TypeArray、TypeData、DataRef 等类型数据");
					}
					nextTemp = param.end;
				} else {
					// {name:col} writes field col of a DataRef, or of the DataRef held by a
					// TypeData; other values give null.
					if (value instanceof DataRef) {
						getDataValue(strSql, (DataRef<?>) value, (sql.substring(param.point + 1, param.end)));
					} else if (null != value && value instanceof TypeData) {
						getDataValue(strSql, (DataRef<?>) ((TypeData<?>) value).get(),
								(sql.substring(param.point + 1, param.end)));
					} else {
						strSql.append("null");
					}
					nextTemp = param.end;
				}
			}
		} else if ('`' == param.tag) {
			// Backtick text becomes a bracketed identifier, so `name` gives [name].
			addColumnName(strSql, true);

			if (0 >= param.params.size()) {
				strSql.append(sql.substring(nextTemp + 1, param.end));
			} else {
				nextTemp = param.start + 1;
				for (Param temp : param.params) {
					nextTemp = compileString(strSql, sql, temp, nextTemp, mapParam, defaultValue);
				}
			}

			addColumnName(strSql, false);
			return param.end + 1;
		} else {
			if ('[' == param.tag) {
				nextTemp = param.start + 1;
			}
			for (Param temp : param.params) {
				nextTemp = compileString(strSql, sql, temp, nextTemp, mapParam, defaultValue);
			}
		}

		strSql.append(sql.substring(nextTemp, param.end));
		return param.end + 1;
	}

	private void compileArray(StringBuffer strSql, StringBuffer sql, Param param, Map<String, Object> mapParam,
			Param temp, ArrayList<?> array) throws Exception {
		for (int i = 0; i < array.size(); i++) {
			int next = compileString(strSql, sql, temp, temp.start, mapParam, array.get(i));
			if (i < array.size() - 1) {
				strSql.append(sql.substring(next, param.end)); // 默认为逗号
			}
		}
	}

	protected void addColumnName(StringBuffer strSql, boolean isStart) {
		if (isStart) {
			strSql.append("[");
		} else {
			strSql.append("]");
		}
	}

	/**
	 * Writes one value as SQL and returns true only when a SqlFiletrList was applied. With key
	 * null, a Type without a filter is unwrapped to get(); with a key, only a filter named key
	 * writes anything, which lets getDataValue find a field by filter name. A matched filter
	 * writes null for OnlyWait or NotReadWait, otherwise its own value or its Sql compiled in
	 * place.
	 */
	protected boolean waitTypeValue(StringBuffer strSql, Object value, String key) throws Exception {
		if (null == value) {
			strSql.append(value);
		} else if (value instanceof Type) {
			SqlFiletrList filetr = ((Type<?>) value).getfilter(SqlFiletrList.class);// 查询是否包含指定的过滤器
			if (null != filetr) {
				if (null == key || (null != key && key.equals(filetr.getName()))) {
					if (TypeFilterList.ReadWait.OnlyWait == filetr.getReadWait()
							|| TypeFilterList.ReadWait.NotReadWait == filetr.getReadWait()) {
						strSql.append("null");
					} else if (null == filetr.getSql()) { // 跳过-读-写等待过滤器
						waitTypeValue(strSql, filetr.get(), null);
					} else {
						getString(strSql, filetr.getSql().getStringBuffer(), filetr.getSql().getParams());
					}
					return true;
				}
			} else if (null == key) {
				waitTypeValue(strSql, ((Type<?>) value).get(), null);
			}
		} else if (value instanceof String) {
			formatValue(strSql, (String) value);
		} else if (value instanceof Date) {
			// Dates use yyyy-MM-dd HH:mm:ss and are quoted like strings; enum ordinals below match
			// setEnumValue on the way back.
			formatValue(strSql, DateToString.format((Date) value, "yyyy-MM-dd HH:mm:ss"));
		} else if (value instanceof Number) {
			strSql.append(value);
		} else if (value instanceof Enum<?>) {
			strSql.append(((Enum<?>) value).ordinal());
		} else if (value instanceof Sql) {
			getString(strSql, ((Sql) value).getStringBuffer(), ((Sql) value).getParams());
		} else {
			formatValue(strSql, value.toString());
		}
		return false;
	}

	/**
	 * Doubles backslashes and single quotes inside quotes, so O'Brien becomes 'O''Brien'; right
	 * after an opening [ the text goes raw as an identifier.
	 */
	private void formatValue(StringBuffer strSql, String value) {
		if ('[' == strSql.charAt(strSql.length() - 1)) { // addColumnName 开始的列名
			strSql.append(value);
		} else {
			strSql.append("'").append(value.replace("\\", "\\\\").replace("'", "''")).append("'");
		}
	}

	@SuppressWarnings(value = { "unused" })
	protected void getDataValue(StringBuffer strSql, DataRef<?> value, String name) {
		Class<?> curr_class = value.getClass();
		while (null != curr_class && curr_class != DataRef.class) {
			for (Field field : curr_class.getDeclaredFields()) {
				field.setAccessible(true);
				try {
					if (isExtendsClass(field.getType(), Type.class)) {
						String columnName = field.getName();
						Object columnValue = field.get(value);
						if (null != columnValue && waitTypeValue(strSql, columnValue, name)) {
							return;// 基于指定过滤器序列化,找到查询的sql，立即返回
						} else if (name.equals(columnName)) {
							waitTypeValue(strSql, columnValue, null);
							return;// 发现同名数据后直接返回
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			curr_class = curr_class.getSuperclass();
		}
		strSql.append("null");
	}

	/**
	 * Matches a Type field by a SqlFiletrList name equal to columnName ignoring case, or by a
	 * field name whose lower-case form equals columnName as given, so that second match needs
	 * columnName in lower case. outFilter ends holding the matched filter or null; failures are
	 * logged and give null.
	 */
	protected Type<?> FindField(DataRef<?> object, String columnName, Type<SqlFiletrList> outFilter) {
		if (null != outFilter) {
			outFilter.set(null);
		}
		try {
			Class cla = object.getClass();
			while (DataRef.class != cla) {// 嵌套循环（含继承）反射得到对象指定字段名
				for (Field field : cla.getDeclaredFields()) {
					if (isExtendsClass(field.getType(), Type.class)) {
						Type type = (Type) field.get(object);
						if (null != outFilter && null != type) {
							SqlFiletrList filter = (SqlFiletrList) type.getfilter(SqlFiletrList.class);
							if (null != filter) {
								outFilter.set(filter);
								if (null != filter.getName()
										&& columnName.toLowerCase().equals(filter.getName().toLowerCase())) {
									return type;
								}
							}
						}
						if (field.getName().toLowerCase().equals(columnName)) {
							return type;
						} else if (null != outFilter) {
							outFilter.set(null);
						}
					}
				}

				cla = cla.getSuperclass();// 继续检查父类
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	protected boolean isExtendsClass(Class<?> src, Class<?> dis) {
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
		return null != strSql ? strSql.toString() : super.toString();
	}

	public static void setAllDebug(boolean allDebug) {
		Database.allDebug = allDebug;
	}

	/**
	 * Template node: start and end are the offsets of its opening and closing characters (the root
	 * ends at the template length), point is the colon offset or -1, and params lists child nodes
	 * in source order.
	 */
	class Param {
		int start = -1;
		int end = -1;
		char tag = 0;
		int point = -1;
		Object value = null;
		ArrayList<Param> params = new ArrayList<Param>();

		public Param(int start, char tag) {
			this.start = start;
			this.tag = tag;
		}
	}

	private boolean isOccupy = false;

	/**
	 * Test-and-set: marks a free instance occupied and returns false, or returns true if it is
	 * already taken; Pool.getData calls it under the pool's lock.
	 */
	public boolean isOccupy() {
		if (!isOccupy) {
			isOccupy = true;
			return false;
		} else {
			return true;
		}
	}

	public void setOccupy(boolean isOccupy) {
		this.isOccupy = isOccupy;
	}

	private boolean isThread = false;

	public boolean isThread() {
		return isThread;
	}

	public void setThread(boolean isThread) {
		this.isThread = isThread;
	}

	/**
	 * The statement is created with auto-commit on, and only when a connection was obtained;
	 * open(isCommit) tries it either way.
	 */
	public boolean open() throws Exception {
		if (getConnection()) {
			return createStatement(true);
		} else {
			return false;
		}
	}
	public boolean open(boolean isCommit) throws Exception {
		getConnection();
		return createStatement(isCommit);
	}
	public boolean close() {
		// A pooled instance frees its slot and pool count but keeps the connection for reuse; a
		// standalone one closes both.
		if (isThread) {
			isOccupy = false; // 取消占用
			if (null != pool) { // 操作中断处理
				pool.addCount(-1);
			}
			return closeStatement();
		} else {
			closeStatement();
			return closeConnection();
		}
	}

	private DatabasePool.Pool pool;

	public void setPool(DatabasePool.Pool pool) {
		this.pool = pool;
	}

	public abstract DatabaseConfig getConfig();

	protected abstract boolean getConnection(); // 读取数据库连接，没有就等待连接

	protected abstract boolean createStatement(boolean autoCommit); // 根据连接创建检索对象

	protected abstract int execute(String sql) throws Exception; // 增删改语句调用执行函数操作

	protected abstract int query(String sql, TypeArray<? extends DataRef> array, int count) throws Exception; // 查询语句调用执行函数

	public abstract void releaseSavepoint(Savepoint savepoint) throws Exception; // 删除保存点

	public abstract void rollback(Savepoint savepoint) throws Exception; // 回滚操作到保存点

	public abstract void setAutoCommit(boolean isCommit) throws Exception; // 设置是否自动提交数据

	public abstract boolean getAutoCommit() throws Exception; // 获得是否自动提交数据模式

	public abstract Savepoint setSavepoint() throws Exception; // 设置保存点

	public abstract void commit() throws Exception; // 提交数据

	public abstract void rollback();

	protected abstract boolean closeStatement(); // 关闭检索对象

	protected abstract boolean closeConnection(); // 关闭数据库连接

	protected void setEnumValue(TypeEnum typeObj, int val) {
		// Finds the constant of the TypeEnum's enum class whose ordinal is val; with no match the
		// value stays unchanged.
		Class<Enum> className = (Class<Enum>) typeObj.getClassName();
		if (null != className) {
			Field[] fields = className.getDeclaredFields(); // 获得类中所有的字段
			for (Field field : fields) {
				if (field.isEnumConstant()) { // 判断是否是枚举常量
					try {
						Object object = field.get(null); // 如果是枚举常量，则通过反射获得对应的常量名称的值
						if (((Enum<?>) object).ordinal() == val) {
							typeObj.set((Enum<?>) object);
							return;
						}
					} catch (IllegalAccessException e) {
						Log.e(TAG, e.toString(), e);
					}
				}
			}
		}
	}
}
