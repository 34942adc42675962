/*
 * Collects every downloaded chunk and, when the download finishes, joins them into one byte array
 * and passes it to onString as a default-charset String.
 */
package com.tools.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class StringSuccess extends Success{
    protected ArrayList<Progress.DataItem> datas=null;



    /**
     * Empty, so the client is not kept.
     */
    @Override
    public void setHttpClient(HttpClient client) {
    }

    @Override
    public void onStart(HttpURLConnection connection)throws Exception {
        this.datas=new ArrayList<Progress.DataItem>();
    }

    @Override
    public void onFinish(HttpURLConnection connection) throws Exception {
        byte[] data=DataListToBytes(this.datas);
        if(null!=data)
            onString(new String(data));
    }

    @Override
    public boolean onDownload(Progress.DataItem item, HttpURLConnection connection) throws Exception{
        // Keeps the item itself; HttpClient makes a new item for each chunk, so earlier chunks are
        // not overwritten.
        this.datas.add(item);
        return true;
    }
    /**
     * Two passes: sum the lengths, then copy each item's bytes from index 0. A zero total returns
     * null, so an empty body never reaches onString. Example: chunks of 4096 and 100 give a
     * 4196-byte array.
     */
    public byte[] DataListToBytes(List<Progress.DataItem> list){
        int len=0;
        for(Progress.DataItem item:list){
            len+=item.length;
        }
        byte[] buffer=null;
        if(len>0){
            buffer=new byte[len];
            len=0;
            for(Progress.DataItem item:list){
                System.arraycopy(item.data, 0, buffer, len, item.length);
                len+=item.length;
            }
        }
        return buffer;
    }
    public abstract void onString(String string);
}
