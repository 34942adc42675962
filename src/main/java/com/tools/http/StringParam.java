/*
 * Sends a string's default-charset bytes as a text body in 4 KB chunks, with nothing added to a
 * URL.
 */
package com.tools.http;

import java.net.HttpURLConnection;

/**
 * STRING参数.
 */
public class StringParam implements HttpParam {
    protected String contentType="application/text;charset=UTF-8";
    protected byte[] buffer=null;

    public StringParam(){

    }
    public StringParam(String string){
        // Bytes are fixed at construction, so getDataLenght and read always agree.
        this.buffer=string.getBytes();
    }
    @Override
    public void init(HttpURLConnection connection) {
        connection.setRequestProperty("Content-type",this.contentType);
    }
    @Override
    public String getUrlString() {
        // Empty, so a GET carrying this param keeps its URL unchanged.
        return "";
    }
    @Override
    public long getDataLenght() {
        return buffer.length;
    }

    @Override
    public boolean read(HttpURLConnection connection, Write os) throws Exception {
        if(os==null)
            return false;
        writeBuffer(os,this.buffer);
        return true;
    }
    protected void writeBuffer(Write os,byte[] buffer)throws Exception{
        int chunk= 4 * 1024;
        int offset=0;
        while (offset<buffer.length){
            if((buffer.length-offset)>chunk)
                os.write(buffer, offset, chunk);
            else
                os.write(buffer, offset, buffer.length-offset);
            // Example: a 4096-byte buffer is sent in one write, since the remainder never exceeds
            // the chunk.
            offset+=chunk;
        }

    }

}
