/*
 * Sends a DataRef as a JSON request body. The constructor serializes it once into UTF-8 bytes.
 * init sets the content type, getDataLenght reports the body size, and read streams those bytes to
 * the writer in fixed-size chunks.
 */
package com.tools.http;

import android.util.Log;

import com.google.gson.JsonElement;
import com.tools.Json.DataToJson;
import com.tools.data.DataRef;

import java.net.HttpURLConnection;

public class DataParam implements HttpParam {
	public static final String TAG = DataParam.class.getName();

	/**
	 * Subclasses such as multipart parameters overwrite this value.
	 */
	protected String contentType = "application/text;charset=UTF-8";
	/**
	 * Stays null if encoding fails in the constructor.
	 */
	protected byte[] buffer = null;

	/**
	 * DataRef 转 Json UTF-8 格式
	 */
	public DataParam(DataRef<? extends DataRef> data, String... outkeys) {
		JsonElement Json = DataToJson.convert(data, outkeys);
		try {
			buffer = Json.toString().getBytes("UTF-8");
			Log.i(TAG, Json.toString());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void init(HttpURLConnection conn) {
		conn.setRequestProperty("Content-type", contentType);
	}

	@Override
	public long getDataLenght() {
		return buffer.length;
	}

	@Override
	public String getUrlString() {
		// Nothing is added to the URL; all data travels in the body.
		return "";
	}

	@Override
	public boolean read(HttpURLConnection connection, Write writer) throws Exception {
		if (writer == null) {
			return false;
		} else {
			writeBuffer(writer, buffer);
		}
		return true;
	}

	/**
	 * 按每段最大长度4096输出buffer
	 */
	protected void writeBuffer(Write writer, byte[] buffer) throws Exception {
		// A 10000-byte body is written as 4096, 4096 and 1808 bytes. An empty body writes nothing.
		for (int i = 0; i < buffer.length; i += 1024 * 4) {
			writer.write(buffer, i, buffer.length - i > 1024 * 4 ? 1024 * 4 : buffer.length - i);
		}
	}
}
