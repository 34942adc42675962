/*
 * Holds key/value pairs and renders them either as a form query ("a=1&b=2") or, when contentType
 * differs from the form type, as multipart text parts. The rendered text is cached in buffer and
 * rebuilt by compileParam only after a pair is added. The same text feeds getUrlString for GET,
 * getDataLenght for Content-Length and read for a POST body.
 */
package com.tools.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 键值参数.
 */
public class KeyParam implements HttpParam {
    public static final String CONTEXTTYPE = "application/x-www-form-urlencoded";
    /**
     * Delimits the parts in the multipart rendering.
     */
    protected final String BOUNDARY = "----WebKitFormBoundaryt84cPDDAtDByBkYY";
    protected String contentType = "application/x-www-form-urlencoded";
    protected ArrayList<KeyValue> list = new ArrayList<KeyValue>();
    /**
     * Set on each add so compileParam rebuilds buffer; if no pair was ever added, buffer stays
     * null, giving length 0 and an empty query.
     */
    protected boolean ischange = false;
    protected StringBuffer buffer = null;

    public KeyParam() {

    }

    public KeyParam(String key, String value) {
        list.add(new KeyValue(key, value));
        ischange = true;
    }


    public void addParam(String key, String value) {
        this.list.add(new KeyValue(key, value));
        this.ischange = true;
    }

    @Override
    public void init(HttpURLConnection connection) {
        connection.setRequestProperty("Content-type", contentType);
    }

    @Override
    public long getDataLenght() {
        compileParam();
        if (null == buffer)
            return 0;
        return buffer.toString().getBytes().length;
    }

    @Override
    public String getUrlString() {
        compileParam();
        // Only the form rendering goes into a URL; multipart text yields "".
        if (null == buffer || !KeyParam.CONTEXTTYPE.endsWith(contentType))
            return "";
        return this.buffer.toString();
    }

    protected void compileParam() {
        if (this.ischange) {
            this.buffer = new StringBuffer();
            int index = 0;
            int length = list.size();
            // True when contentType is the form type or an ending of it. Keys and values are
            // joined as given, with no encoding: pairs (a,1) and (b,2) give a=1&b=2, with no
            // trailing '&'.
            if (KeyParam.CONTEXTTYPE.endsWith(contentType)) {
                for (KeyValue item : list) {
                    this.buffer.append(item.key).append("=").append(item.value);
                    if (index < (length - 1)) {
                        this.buffer.append("&");
                    }
                    index++;
                }
            } else {
                // Each pair becomes one part: boundary line, three header lines, blank line,
                // value, CRLF.
                for (KeyValue item : list) {
                    this.buffer.append("--").append(BOUNDARY).append("\r\n");
                    this.buffer.append("Content-Disposition: form-data; name=\"").append(item.key).append("\"\r\n");
                    this.buffer.append("Content-Type: text/plain; charset=utf-8").append("\r\n");
                    this.buffer.append("Content-Transfer-Encoding: 8bit").append("\r\n");
                    this.buffer.append("\r\n");
                    this.buffer.append(item.value);
                    this.buffer.append("\r\n");
                }
            }
            this.ischange = false;
        }
    }

    @Override
    public boolean read(HttpURLConnection connection, Write os) throws Exception {
        compileParam();
        if (os == null)
            return false;
        if (null != this.buffer) {
            writeBuffer(os, this.buffer.toString().getBytes());
        }
        return true;
    }

    protected void writeBuffer(Write os, byte[] buffer) throws Exception {
        int chunk = 4 * 1024;
        int offset = 0;
        while (offset < buffer.length) {
            if ((buffer.length - offset) > chunk)
                os.write(buffer, offset, chunk);
            else
                os.write(buffer, offset, buffer.length - offset);
            // Example: 5000 bytes go out as writes of 4096 then 904.
            offset += chunk;
        }

    }

    public class KeyValue {
        public KeyValue(String name, String vValue) {
            key = name;
            value = vValue;
        }

        String key = null;
        String value = null;
    }
}
