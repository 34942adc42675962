/*
 * Request parameter contract: init sets headers, getUrlString feeds a GET query, getDataLenght
 * sets Content-Length and read pushes the body through Write.
 */
package com.tools.http;

import java.net.HttpURLConnection;

public interface HttpParam {
    public interface Write {
        long write(byte[] buffer, int offset, int len) throws Exception;
    }

    public String getUrlString();

    public long getDataLenght();

    public void init(HttpURLConnection connection);

    public boolean read(HttpURLConnection connection, Write os) throws Exception;
}
