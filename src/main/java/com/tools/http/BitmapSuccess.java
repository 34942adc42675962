/*
 * Collects the downloaded chunks of an HTTP response and decodes them into a Bitmap once the
 * request finishes. onStart creates the chunk list, onDownload appends each chunk in arrival
 * order, and onFinish joins them and passes the decoded image to onBitmap.
 */
package com.tools.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片成功回调
 */
public abstract class BitmapSuccess extends Success {

	protected ArrayList<Progress.DataItem> datas = null;

	public BitmapSuccess() {
	}

	@Override
	public void setHttpClient(HttpClient client) {
	}

	@Override
	public void onStart(HttpURLConnection connection) throws Exception {
		// A new list on each start keeps chunks from an earlier request out; onDownload depends on
		// this list existing.
		datas = new ArrayList<Progress.DataItem>();
	}

	/**
	 * 网络请求结束时触发，缓冲数据转换Bitmap后回调
	 */
	@Override
	public void onFinish(HttpURLConnection connection) throws Exception {
		byte[] buffer = DataListToBytes(datas);
		if (buffer != null) {
			// onBitmap is not called when no bytes arrived, but it can get null if the bytes are
			// not a decodable image.
			onBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
		}
	}

	/**
	 * 保存数据不断保存数据，写入ArrayList
	 */
	@Override
	public boolean onDownload(final Progress.DataItem data, HttpURLConnection connection) throws Exception {
		// Chunks are kept by reference in arrival order, and returning true lets the download
		// continue.
		datas.add(data);
		return true;
	}

	/**
	 * byte[]列表转二进制缓冲区
	 */
	public byte[] DataListToBytes(List<Progress.DataItem> list) {
		int length = 0;
		for (Progress.DataItem item : list) {
			length += item.length;
		}
		byte[] buffer = null;
		// Zero total bytes returns null, not an empty array. For chunks of 3 and 5 bytes, the
		// buffer is 8 bytes and the second chunk is copied in at offset 3.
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
	 * 转换成图片后回调
	 */
	public abstract void onBitmap(Bitmap bitmap);
}
