/*
 * Gathers the downloaded chunks of an HTTP response into one byte array for the subclass. onStart
 * resets the chunk list, onDownload appends to it, and onFinish joins the chunks in order and
 * hands the result to onBuffer.
 */
package com.tools.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 二进制缓冲区成功回调
 */
public abstract class BufferSuccess extends Success {

	protected ArrayList<Progress.DataItem> datas = null;

	public BufferSuccess() {
	}

	@Override
	public void setHttpClient(HttpClient client) {
	}

	@Override
	public void onStart(HttpURLConnection connection) throws Exception {
		datas = new ArrayList<Progress.DataItem>();
	}

	/**
	 * 网络请求结束时触发，缓冲数据后回调
	 */
	@Override
	public void onFinish(HttpURLConnection connection) throws Exception {
		// onBuffer receives null, not an empty array, when nothing was downloaded.
		onBuffer(DataListToBytes(datas));
	}

	/**
	 * 保存数据不断保存数据，写入ArrayList
	 */
	@Override
	public boolean onDownload(final Progress.DataItem data, HttpURLConnection connection) throws Exception {
		datas.add(data);
		return true;
	}

	/**
	 * byte[]列表转二进制缓冲区
	 */
	public byte[] DataListToBytes(List<Progress.DataItem> list) {
		// Only the first item.length bytes of each chunk are used, so a chunk's data array may be
		// larger than its content.
		int length = 0;
		for (Progress.DataItem item : list) {
			length += item.length;
		}
		byte[] buffer = null;
		if (length > 0) {
			buffer = new byte[length];
			length = 0;
			for (Progress.DataItem item : list) {
				System.arraycopy(item.data, 0, buffer, length, item.length);
				length += item.length;
			}
		}
		return buffer;
	}

	/**
	 * 缓冲完毕，转换为二进制后回调
	 */
	public abstract void onBuffer(byte[] buffer);
}
