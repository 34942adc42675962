/*
 * Receives request failures: HttpClient calls error with a status code or -1/-2. onError runs at
 * once on the caller's thread or, after setIsAsync(false), through a Handler on the thread that
 * called setIsAsync. In the Handler case the code and connection wait in fields until dispatch, so
 * a later error replaces them.
 */
package com.tools.http;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;

/**
 * 错误处理.
 */
public abstract class HttpError {
    private Handler handler = null;
    private int responseCode = 0;
    private HttpURLConnection conn = null;

    public HttpError setIsAsync(boolean async) {
        if (async) {
            this.handler = null;
        } else {
            // new Handler() binds to the Looper of the current thread, which must have one.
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

    protected abstract void onError(int responseCode, HttpURLConnection connection);

    public void error(int responseCode, HttpURLConnection connection) {
        if (null == this.handler) {
            onError(responseCode, connection);
        } else {
            this.responseCode = responseCode;
            this.conn = connection;
            this.handler.sendEmptyMessage(0);
        }
    }
}
