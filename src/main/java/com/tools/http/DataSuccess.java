/*
 * Parses a response string as JSON and fills a new instance of the given DataRef class. A
 * successful conversion goes to onData, while a false conversion result or any exception goes to
 * onParserError. In debug builds the text is logged once at the end.
 */
package com.tools.http;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tools.Json.JsonToData;
import com.tools.data.DataRef;

//其中类T 为父类DataRef 的子类 这样保证了 JSON处理到数据时正确性
public abstract class DataSuccess<T extends DataRef> extends StringSuccess {
	private static final String TAG = DataSuccess.class.getName();
	/**
	 * Needs a public no-argument constructor, since onString creates a new instance per response.
	 */
	private Class<T> dataClass = null;

	public DataSuccess(Class<T> clss) {
		dataClass = clss;
	}

	@Override
	public void onString(String string) {
		StringBuilder logText = null;
		try {
			T data = dataClass.newInstance();// 创建实例
			if (App.APP_DBG) {
				logText = new StringBuilder();
				logText.append(string);
			}
			// 转换json,保存
			JsonParser parser = new JsonParser();
			JsonElement Json = parser.parse(string);
			if (App.APP_DBG) {
				// The log buffer is replaced here, so a successful parse logs the normalized JSON
				// and a failed parse logs the raw response.
				logText = new StringBuilder();
				logText.append(Json.toString());
			}
			if (JsonToData.convert(Json, data)) {
				onData(data);
			} else {
				onParserError();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			onParserError();
		} finally {
			if (App.APP_DBG && logText != null) {
				Log.i(TAG, logText.toString());
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to react to bad or unconvertible responses.
	 */
	public void onParserError() {

	}

	/**
	 * JSON -> DataRef<?>
	 */
	public abstract void onData(T data);
}
