package com.tools.http;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;

/**
 * 错误处理.
 */
public abstract class HttpError {
    /**
     * With no handler, onError runs on the request thread.
     */
    private Handler handler = null;
    private int responseCode = 0;
    private HttpURLConnection conn = null;

    /**
     * false creates a Handler bound to the calling thread's Looper, so call it on a thread that
     * has one, such as the main thread.
     */
    public HttpError setIsAsync(boolean async) {
        if (async) {
            this.handler = null;
        } else {
            this.handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    HttpError.this.onError(HttpError.this.responseCode, HttpError.this.conn);
                }
            };
        }
        return this;
    }

    public boolean isAsync() {
        return this.handler == null;
    }

    protected abstract void onError(int rCode, HttpURLConnection cConn);

    /**
     * With a handler, code and connection go through fields; a second error before dispatch
     * overwrites them.
     */
    public void error(int rCode, HttpURLConnection cConn) {
        if (null == this.handler) {
            onError(rCode, cConn);
        } else {
            this.responseCode = rCode;
            this.conn = cConn;
            this.handler.sendEmptyMessage(0);
        }
    }
}
