/*
 * Runs one HTTP request over HttpURLConnection, on the calling thread or on ThreadPool, and
 * reports results through callbacks. get, post or http set the target and capture the caller's
 * stack. run then builds the URL (a query string for GET with a KeyParam), applies headers, lets
 * the HttpParam set its own content type, writes a POST body in updateSrteam and streams the
 * response in downloadSrteam. The body is read in 4 KB chunks, each passed to downProgress and
 * then to success; failures go to error with a status code, -1 or -2. The fields are shared state
 * of one instance, so each call overwrites the previous target and method.
 */
package com.tools.http;

import android.util.Log;

import com.tools.thread.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的HttpClient
 */
public class HttpClient implements Runnable {
    private static final String TAG = HttpClient.class.getName();
    private String              url              = null;//资源地址
    /**
     * Passed only to setReadTimeout; no connect timeout is set.
     */
    private               int   timeout          = 10000;//超时时间（毫秒）10秒
    private HttpError           error 		= null;//错误
    /**
     * Also passed to setUseCaches, and http() uses it to choose between ThreadPool and the calling
     * thread.
     */
    private boolean             cache  		= false;//允许使用缓存
    private Progress            downProgress 	=null; //下载进度事件
    private Progress 			updateProgress 	=null;
    private String              method 		= "GET";
    private Success             success 		= null;
    private HttpParam 			param			= null;
    /**
     * Captured by http, get and post so that run can append the caller's stack to the trace of a
     * failure raised later, possibly on a pool thread.
     */
    private Throwable			stacks       	= null;
    /**
     * Read by get and post: true sends the request to ThreadPool, false runs it on the calling
     * thread; http() does not read it.
     */
    private Boolean             isAsync    = true;
    protected Map<String, String> requestPropertys = new HashMap<>();

    public HttpClient() {
        // Default body type; run applies it before param.init, so a param's own Content-type
        // replaces it.
        requestPropertys.put("Content-type", "application/x-java-serialized-object");
    }

    public String getUrl() {
        return url;
    }

    public Boolean getAsync() {
        return isAsync;
    }

    public void setAsync(Boolean async) {
        isAsync = async;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public HttpError getError() {
        return error;
    }

    public void setError(HttpError error) {
        this.error = error;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public Progress getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(Progress downProgress) {
        this.downProgress = downProgress;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Success getSuccess() {
        return success;
    }

    public void setSuccess(Success success) {
        this.success = success;
        // Lets the handler reach this client; StringSuccess overrides this with an empty method.
        success.setHttpClient(this);
    }


    /**
     * Runs with the current url, method and param; cache, not isAsync, decides whether it goes to
     * ThreadPool.
     */
    public void http() {
        stacks=new Throwable();
        if (cache) {
            ThreadPool.get().execute(this);
        } else {
            this.run();
        }
    }

    /**
     * Example with params x=1&y=2: "h/a" gives "h/a?x=1&y=2", "h/a?" gives "h/a?x=1&y=2",
     * "h/a?b=2" gives "h/a?b=2&x=1&y=2". Any other method or param type, or an empty query,
     * returns url unchanged.
     */
    public String getGetUrl() {
        if (("GET".equals(this.method)) && (this.param != null) && (this.param instanceof KeyParam)) {
            String params = this.param.getUrlString();
            if (params.length() > 0) {
                int index = this.url.indexOf("?");
                if (-1 == index) {
                    return this.url + "?" + this.param.getUrlString();
                }
                if ((this.url.length() - 1) == index) {
                    return this.url + this.param.getUrlString();
                }
                // Appends directly only when the first '&' is the url's last character, as in
                // "h/a?b=2&"; otherwise '&' joins the query.
                index = this.url.indexOf("&");
                if ((this.url.length() - 1) == index) {
                    return this.url + this.param.getUrlString();
                }
                return this.url + "&" + this.param.getUrlString();

            }
        }
        return this.url;
    }


    public void setRequestProperty(String key, String value) {
        this.requestPropertys.put(key, value);
    }

    public String getRequestProperty(String key) {
        return this.requestPropertys.get(key);
    }


    @Override
    public void run() {
        // Declared outside try so the catch blocks can pass it to the error handler and finally
        // can disconnect it; it stays null if the URL is malformed.
        HttpURLConnection conn=null;
        try {
            String urlStr=getGetUrl();
            Log.i(TAG,urlStr);
            URL url =new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            if("POST".equals(this.method))
                conn.setDoOutput(true);
            conn.setUseCaches(this.cache);
            conn.setRequestMethod(this.method);
            // Headers go in before param.init, so the param's content type wins over the default.
            for (Map.Entry<String, String> item : this.requestPropertys.entrySet()) {
                conn.setRequestProperty(item.getKey(), item.getValue());
            }
            if(this.param!=null) {
                this.param.init(conn);

                // Uses the same length that updateSrteam checks before writing the body.
                if("POST".equals(method))
                    conn.setRequestProperty("Content-Length", String.valueOf(this.param.getDataLenght()));
            }
            conn.connect();
            // For POST the body is written after connect and before the response code is read.
            updateSrteam(conn);
            // A non-200 status ends the request only when an error handler is set; without one the
            // body is still read and handed to success.
            if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK && this.error!=null){
                this.error.error(conn.getResponseCode(), conn);
                return;
            }
            downloadSrteam(conn);
            conn.disconnect();
        } catch (MalformedURLException e) {
            if(this.error!=null)
                this.error.error(-2, conn);
        } catch (ConnectException e) {
            if(this.error!=null)
                this.error.error(-1, conn);
        } catch (Exception e) {
            // 将调用get/post时的堆栈追加到异常堆栈之后
            StackTraceElement[] eElement =e.getStackTrace();
            // Puts the stack captured at get/post after the failure's own frames, so a failure on
            // a pool thread still shows who started the request. Example: 5 frames plus 8 frames
            // give a 13-frame trace.
            StackTraceElement[] tElement =this.stacks.getStackTrace();

            StackTraceElement[] traceElement=new StackTraceElement[eElement.length+tElement.length];
            int index=0;
            for(int i=0;i<eElement.length;i++){
                traceElement[index]=eElement[i];
                index++;
            }
            for(int i=0;i<tElement.length;i++){
                traceElement[index]=tElement[i];
                index++;
            }

            e.setStackTrace(traceElement);

            if(this.error!=null)
                this.error.error(-1, conn);

            Log.e(TAG, e.getMessage(), e);
        }
        finally {
            // Also reached after the early return on a non-200 status and after any failure.
            if(conn!=null)
                conn.disconnect();
        }
    }


    /**
     * Calls success.start, then passes each chunk to downProgress (with the bytes read before it
     * and getContentLength, which is -1 when unknown) and to success.download, then calls
     * success.finish. A false return from either callback stops reading, and finish is then not
     * called.
     */
    protected void downloadSrteam(HttpURLConnection connection) throws Exception {
        InputStream inputStream = null;
        long current = 0;

        try {
            if (null != this.success) {
                this.success.start(connection);
            }
            long totalRead = connection.getContentLength();
            inputStream = connection.getInputStream();
            int read = 0;
            Progress.DataItem dataItem = new Progress.DataItem();
            dataItem.data = new byte[4 * 1024];

            while ((read = inputStream.read(dataItem.data)) > 0) {
                dataItem.length = read;
                // Example: a 10000-byte body read in full 4096-byte chunks reports current 0, 4096
                // and 8192, each with total 10000.
                boolean isContinue = (null == this.downProgress) || this.downProgress.onProgress(dataItem, current, totalRead);
                if (!isContinue)
                    return;
                isContinue = (null == this.success) || this.success.download(dataItem, connection);
                if (!isContinue)
                    return;
                current += dataItem.length;
                // A fresh item for each chunk, since StringSuccess and the queued Success path
                // keep references to earlier items.
                dataItem = new Progress.DataItem();
                dataItem.data = new byte[4 * 1024];
            }
            if (null != this.success) {
                this.success.finish(connection);
            }
        } catch (Exception ex) {
            // Read failures go on to run, which passes them to the error handler; a failure in the
            // success handler is only logged. The stream is still closed either way.
            if (ex instanceof IOException)
                throw ex;
            Log.e(TAG, ex.getMessage(), ex);
        }finally {
            if(inputStream!=null)
                inputStream.close();
        }
    }

    /**
     * Only for POST: streams the param's bytes through an adapter Write into the connection
     * output. Returns false for other methods and true otherwise; write failures are logged and
     * not raised, so run goes on to read the response.
     */
    protected boolean updateSrteam(HttpURLConnection connection) throws Exception {
        if(!"POST".equals(this.method))
            return false;
        OutputStream outputStream =null;
        try {
            outputStream = connection.getOutputStream();
            if(this.param!=null) {
                long len=this.param.getDataLenght();
                // A param with no bytes writes nothing, but the output stream is still opened and
                // closed.
                if (0 < len) {
                    this.param.read(connection, (new HttpParam.Write() {
                        long progress = 0;
                        OutputStream output = null;

                        HttpParam.Write setOutput(OutputStream pOutput) {
                            this.output = pOutput;
                            return this;
                        }

                        @Override
                        public long write(byte[] buffer, int offset, int len) throws Exception {
                            // If updateProgress returns false, this chunk is not written and
                            // progress is not advanced; the param still calls write for later
                            // chunks.
                            if (null != HttpClient.this.updateProgress) {
                                Progress.DataItem item = new Progress.DataItem();
                                item.data = buffer;
                                item.offset = offset;
                                item.length = len;
                                if (!HttpClient.this.updateProgress.onProgress(item, this.progress, HttpClient.this.param.getDataLenght()))
                                    return this.progress;
                            }
                            if (null != this.output) this.output.write(buffer, offset, len);
                            // Running count of bytes written, returned to the param.
                            this.progress += len;
                            return this.progress;
                        }
                    }).setOutput(outputStream));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }finally {
            if(outputStream!=null)
                outputStream.close();
        }
        return true;
    }

    /**
     * Sets GET and url but keeps any param from an earlier call.
     */
    public void get(String url){
        stacks=new Throwable();

        this.method="GET";
        this.url = url;
        if(isAsync)
            ThreadPool.get().execute(this);
        else
            run();
    }
    public void get(String url,KeyParam param){
        stacks=new Throwable();


        this.method="GET";
        this.url = url;
        this.param=param;
        if(isAsync)
            ThreadPool.get().execute(this);
        else
            run();
    }
    public void post(String url){
        stacks=new Throwable();

        this.method="POST";
        this.url = url;
        if(isAsync)
            ThreadPool.get().execute(this);
        else
            run();
    }
    /**
     * The param supplies the body and, through init, its content type.
     */
    public void post(String url,HttpParam param){
        stacks=new Throwable();


        this.method="POST";
        this.url = url;
        this.param=param;
        if(isAsync)
            ThreadPool.get().execute(this);
        else
            run();
    }
	
}
