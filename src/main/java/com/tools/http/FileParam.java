/*
 * Builds a multipart/form-data body that uploads one or more files after the key fields written by
 * KeyParam. Each addFile precomputes a part header and stores it with its File. init switches the
 * content type to multipart with a fixed boundary. getDataLenght and read must agree byte for
 * byte: key fields, then each header, file content and CRLF, then the closing boundary.
 */
package com.tools.http;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class FileParam extends KeyParam {

	/**
	 * Kept in insertion order, which is the order the parts are written.
	 */
	private ArrayList<Disposition> files = new ArrayList<Disposition>();

	public FileParam() {
	}

	public FileParam(File file) {
		addFile(file, "file", "file");
	}

	public void addFile(File file) {
		addFile(file, "file", "file");
	}
	
	public void addFile(File file, String type,String keyName) {
		// Must be the same boundary as in init, getDataLenght and the closing line in read, or the
		// server cannot split the parts.
		final String boundary = "----WebKitFormBoundaryt84cPDDAtDByBkYY";
		StringBuffer fstring = new StringBuffer();
		fstring.append("--").append(boundary).append("\r\n");
		fstring.append("Content-Disposition: form-data; name=\"").append(keyName).append("\"; filename=\"").append(file.getName()).append("\"\r\n");
		fstring.append("Content-Type: ").append(type).append("/").append(file.getParent()).append("\r\n");
		fstring.append("\r\n");
		Disposition part = new Disposition();
		// The header is encoded with the platform default charset, so its byte length, not its
		// character count, is what getDataLenght adds.
		part.header = fstring.toString().getBytes();
		part.file = file;
		files.add(part);
	}

	/**
	 * 设置 multipart 请求头
	 */
	@Override
	public void init(HttpURLConnection conn) {
		final String boundary = "----WebKitFormBoundaryt84cPDDAtDByBkYY";
		contentType = "multipart/form-data; boundary=" + boundary;
		conn.setRequestProperty("Content-type", contentType);
	}

	/**
	 * 确定 字节长度
	 */
	@Override
	public long getDataLenght() {
		// Counts the key fields, then each part header plus the file size and its CRLF, then the
		// closing boundary that read writes.
		long lenght = super.getDataLenght();
		for (Disposition item : files) {
			// The 2 is the CRLF that read writes after each file's content.
			lenght += item.header.length + item.file.length() + 2;
		}
		return lenght + "------WebKitFormBoundaryt84cPDDAtDByBkYY--\r\n".length();
	}

	@Override
	public boolean read(HttpURLConnection connection, Write writer) throws Exception {
		// Key fields go first, matching the super.getDataLenght part of the length.
		super.read(connection, writer);
		FileInputStream in = null;
		for (Disposition item : files) {
			writeBuffer(writer, item.header);
			try {
				in = new FileInputStream(item.file);
				byte[] buffer = new byte[1024 * 4];
				int count = 0;
				// The file is read fresh here, so if its size changed since getDataLenght was
				// called, the body will not match the declared length.
				while ((count = in.read(buffer)) > 0) {
					writer.write(buffer, 0, count);
				}
				byte[] crlf = "\r\n".getBytes("utf-8");
				writer.write(crlf, 0, crlf.length);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		// The last part already ends in CRLF, so the closing boundary follows it directly.
		byte[] bnds = "------WebKitFormBoundaryt84cPDDAtDByBkYY--\r\n".getBytes("utf-8");
		writer.write(bnds, 0, bnds.length);
		return true;
	}

	/**
	 * One upload part: its prebuilt header bytes and the file whose content follows them.
	 */
	class Disposition {
		private byte[] header = null;
		private File file = null;
	}
}
