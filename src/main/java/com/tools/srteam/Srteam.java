/*
 * Reads an InputStream to its end into one byte array by collecting 4096-byte chunks and then
 * copying them into a buffer sized to their total. getInputString decodes that array with the
 * platform default charset and returns "" on empty input or a read failure.
 */
package com.tools.srteam;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Srteam {
	private class DataItem {
		public byte[] data = null;
		public int length = 0;
	}
	public byte[] getInputSrteam(InputStream stream) throws IOException {
		List<DataItem> list = new ArrayList<DataItem>();
		int count = 0,maxsize = 0;
		byte[] buf = null;
		do {
			DataItem item = new DataItem();
			item.data = new byte[4096];
			// Any read that returns zero or less ends collection.
			item.length = stream.read(item.data);
			if(item.length > 0) {
				maxsize += item.length;
				list.add(item);
				count++;
			}else {
				// When no bytes were read, buf stays null, so an empty stream yields null.
				if(maxsize > 0) {
					buf = new byte[maxsize];
				}
				maxsize = 0;
				for(int i = 0;i < count;i++) {
					System.arraycopy(list.get(i).data, 0, buf, maxsize,list.get(i).length);
					maxsize += list.get(i).length;
				}
				return buf;
			}
		}while(true);
	}
	public String getInputString(InputStream input) {
		String ret = "";
		try {
			byte[] data = getInputSrteam(input);
			if(data != null && data.length > 0) {
				ret = new String(data);
			}
		}catch(IOException e) {
			Log.e("", e.getMessage(),e);
		}
		return ret;
	}
}
