/*
 * Base for response consumers: HttpClient calls start, download for each chunk, and finish. Each
 * call runs the matching on-method at once or, after setIsAsync(false), is posted to a Handler on
 * the thread that called setIsAsync. In Handler mode the connection is kept in a field and chunks
 * wait in datas, which both threads touch under its lock.
 */
package com.tools.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.LinkedList;

public abstract class Success {
    private static final String TAG = Success.class.getName();

    /**
     * Ordinals serve as the Message.what codes.
     */
    enum Msg {
        Start,
        Finish,
        Download
    }

    private Handler handler = null;
    private HttpURLConnection connection = null;
    private HttpClient client = null;
    private LinkedList<Progress.DataItem> datas = new LinkedList<Progress.DataItem>();


    public Success setIsAsync(boolean async) {
        if (async) {
            this.handler = null;
        } else {
            // new Handler() binds to the Looper of the thread calling setIsAsync, which must have
            // one; callbacks then run there, and their exceptions are only logged.
            this.handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    try {
                        if (Msg.Start.ordinal() == msg.what) {
                            Success.this.onStart(Success.this.connection);
                        } else if (Msg.Finish.ordinal() == msg.what) {
                            Success.this.onFinish(Success.this.connection);
                        } else if (Msg.Download.ordinal() == msg.what) {
                            synchronized (datas) {
                                // push puts new chunks at the head, so removeLast takes the oldest
                                // and chunks are delivered in arrival order.
                                Success.this.onDownload(datas.removeLast(), Success.this.connection);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString(), ex);
                    }
                }
            };
        }
        return this;
    }

    /**
     * True when callbacks run directly on the caller's thread.
     */
    public boolean isAsync() {
        return this.handler == null;
    }

    void setHttpClient(HttpClient client) {
        this.client = client;
    }

    protected abstract void onStart(HttpURLConnection pConn) throws Exception;

    protected abstract boolean onDownload(Progress.DataItem dataItem, HttpURLConnection pConn) throws Exception;

    protected abstract void onFinish(HttpURLConnection pConn) throws Exception;

    public void start(HttpURLConnection pConn) throws Exception {
        if (null == this.handler) {
            onStart(pConn);
        } else {
            this.connection = pConn;
            handler.sendEmptyMessage(Msg.Start.ordinal());
        }
    }

    public boolean download(Progress.DataItem dataItem, HttpURLConnection pConn) throws Exception {
        if (null == this.handler) {
            return onDownload(dataItem, pConn);
        } else {
            // In Handler mode onDownload's result is not awaited and true is returned, so reading
            // never stops here.
            this.connection = pConn;
            synchronized (datas) {
                this.datas.push(dataItem);
            }
            this.handler.sendEmptyMessage(Msg.Download.ordinal());
        }
        return true;
    }

    public void finish(HttpURLConnection pConn) throws Exception {
        if (null == this.handler) {
            onFinish(pConn);
        } else {
            this.connection = pConn;
            this.handler.sendEmptyMessage(Msg.Finish.ordinal());
        }
    }
}
