/*
 * Sends a Gson JsonElement as a JSON body: the bytes of its toString give both length and content,
 * written in 4 KB chunks, and nothing is added to a URL.
 */
package com.tools.http;

import com.google.gson.JsonElement;

import java.net.HttpURLConnection;

/**
 * JSON参数.
 */
public class JsonParam implements HttpParam {
    protected String      contentType="application/json;charset=UTF-8";
    protected JsonElement json       =null;

    public JsonParam(){

    }
    public JsonParam(JsonElement json){
        this.json =json;
    }
    @Override
    public void init(HttpURLConnection connection) {
        connection.setRequestProperty("Content-type",this.contentType);
    }
    @Override
    public String getUrlString() {
        return "";
    }
    @Override
    public long getDataLenght() {
        // Uses the same default-charset bytes as read, so Content-Length matches the body written.
        return this.json.toString().getBytes().length;
    }

    @Override
    public boolean read(HttpURLConnection connection, Write os) throws Exception {
        if(os==null)
            return false;
        writeBuffer(os,this.json.toString().getBytes());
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
            // Example: a 10000-byte body goes out as writes of 4096, 4096 and 1808.
            offset+=chunk;
        }

    }
}
