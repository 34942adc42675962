/*
 * Loads an image by URL through a memory cache, a disk cache directory and then an HTTP request,
 * and hands the result to a LoadingListener. load first looks up the BitmapTime list held by
 * Config, then decodes a disk file named by config.mNameGenerator from the URL. It requests the
 * network when neither source has the image or the disk file is older than updateTiem, and in the
 * stale case sends If-Modified-Since. BitmapImageSuccess and BitmapImageError set a drawable on a
 * BitmapHandler and post a message, so the listener runs on the thread that called load; a
 * download is also scaled into the memory cache and written to disk. init must supply a non-null
 * Config and Context first, and each cache is trimmed by count and bytes, dropping the least
 * recently set or accessed entries.
 */
package com.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.tools.http.BitmapSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.typefilter.Md5Encoder;

import java.io.File;
import java.io.FileFilter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 图片加载类，加载结果通过LoadingListener回调
 */
public class LoadImage {

    static {
        // The static initializer loads the library that implements readAccessTime and
        // writeAccessTime, so both are available before any instance exists.
        System.loadLibrary("load_image");
    }

    /**
     * Returns the recorded access time for a cache file; removeBitmapFile sorts by it, keeping
     * larger values longest.
     */
    public native long readAccessTime(String fielName);

    /**
     * Records an access for the given file; load calls it each time it serves a disk-cache file.
     */
    public native void writeAccessTime(String fielName);

    private static final String TAG = LoadImage.class.getName(); // 当前类名

    private Context context = null;
    private Config config = null;
    private static LoadImage loadImage = null;

    /**
     * 初始化配置文件
     */
    public LoadImage init(Config config, Context context) {
        this.context = context;
        this.config = config;
        return this;
    }

    /**
     * The shared instance is created lazily and get does not call init, so the caller must call
     * init(config, context) once before load can succeed.
     */
    public static LoadImage get() {
        if (loadImage == null) {
            loadImage = new LoadImage();
        }
        return loadImage;
    }

    /**
     * 是否异步加载
     */
    private boolean async = false;

    public boolean load(String url) {
        // The shorter overloads pass null defaults, so Config.defaults is used, and isRefresh
        // false.
        return load(url, null, false, null);
    }

    public boolean load(String url, LoadingListener listener) {
        return load(url, null, false, listener);
    }

    public boolean load(String url, Drawable defaults, LoadingListener listener) {
        return load(url, defaults, false, listener);
    }

    /**
     * 加载图片
     *
     * @param url       图片url
     * @param defaults  图片加载失败时显示的图片(如果为空，则使用默认的)
     * @param isRefresh 是否为刷新 true 表示这次请求不查询内存缓存
     * @param listener  加载回调
     * @return 是否已从缓存加载或已发起网络请求
     */
    public boolean load(final String url, Drawable defaults, final boolean isRefresh, final LoadingListener listener) {
        // Without init, load returns false and calls no listener method.
        if (context == null) return false;
        if (config == null) return false;
        if (defaults == null) defaults = config.defaults;
        // A null or blank URL reports the default drawable through onLoadingFromFile, so an
        // ImageView target still shows the placeholder, and returns false.
        if (url == null || url.trim().length() == 0) {
            if (listener != null)
                listener.onLoadingFromFile(url, defaults, listener.objcet);
            return false;
        }
        try {
            // The key names both the memory entry and the disk file mDiskCache + key + ".jpg".
            final String key = config.mNameGenerator.filter(url);
            Bitmap bitmap = getBitmap(config, key);
            Long lastTime = null;
            // A memory hit is used only when there is a listener and isRefresh is false; otherwise
            // the lookup result is dropped and the disk copy, if any, is decoded again.
            if (bitmap != null && listener != null && !isRefresh) {
                listener.onLoadingFromFile(url, new BitmapDrawable(context.getResources(), bitmap), listener.objcet);
                return true;
            } else {
                if (config.mDiskCache != null) {
                    // setmDiskCache appends the trailing slash that this concatenation relies on.
                    final File file = new File(config.mDiskCache + key + ".jpg");
                    if (file.exists() && file.isFile()) {
                        // Decoded near the memory-cache size, then setBitmap scales it to fit,
                        // stores it and returns the stored copy.
                        bitmap = BitmapUtils.loadImage(file, config.mMemoryCacheBitmapSize.width, config.mMemoryCacheBitmapSize.height, null);
                        if (bitmap != null) {
                            bitmap = setBitmap(bitmap, config, key);
                            if (listener != null)
                                listener.onLoadingFromFile(url, new BitmapDrawable(context.getResources(), bitmap), listener.objcet);
                            Calendar cal = Calendar.getInstance();
                            // The access is recorded before the freshness check, so even a stale
                            // file counts as recently read when the disk cache is trimmed.
                            writeAccessTime(file.getAbsolutePath());
                            lastTime = file.lastModified();
                            // A file younger than updateTiem ends the load: with the default
                            // 86,400,000 ms, a file written two hours ago (7,200,000 ms) returns
                            // true here with no request. An older file falls through to a
                            // revalidating request after the listener has already been called
                            // once.
                            if ((cal.getTimeInMillis() - file.lastModified()) < config.updateTiem) {
                                return true;
                            }
                        }
                    }
                }
            }
            // A new handler, client and callback pair is built for each request; the handler
            // carries the URL and listener through to the eventual callback.
            BitmapHandler handler = new BitmapHandler(config, listener, url);
            HttpClient client = new HttpClient();
            client.setSuccess(new BitmapImageSuccess(handler, key));
            client.setError(new BitmapImageError(handler, defaults));
            // lastTime stays null when no disk file was used, and the request is then unconditional.
            if (lastTime != null) {
                // HTTP dates use English day and month names in GMT, hence Locale.US and the
                // explicit time zone; lastModified counts milliseconds since the epoch.
                SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                client.setRequestProperty("If-Modified-Since", httpDate.format(new Date(lastTime)));
            }
            client.get(url);
        } catch (Exception e) {
            // Any exception, including one from the name generator or the client, reaches the
            // listener as onLoadingError and makes load return false.
            Log.e(TAG, e.toString(), e);
            if (listener != null)
                listener.onLoadingError(url, defaults, listener.objcet);
            return false;
        }
        // true means a cached image was delivered or a request was started, not that the download
        // has arrived.
        return true;
    }

    /**
     * 设置是否为异步
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * 是否为异步
     */
    public boolean isAsync() {
        return async;
    }

    /**
     * 请求图片的Handler
     */
    private class BitmapHandler extends Handler {

        /**
         * Set by the success or error callback just before it sends the message, and read when the
         * message is dispatched; it holds the downloaded image or the default drawable.
         */
        private Drawable drawable;

        private final Config config;

        private final LoadingListener listener;

        private final String url;

        /**
         * Handler's no-argument constructor binds to the Looper of the constructing thread, which
         * is the thread calling load, so load must run on a thread that has a Looper.
         */
        public BitmapHandler(Config config, LoadingListener listener, String url) {
            this.config = config;
            this.listener = listener;
            this.url = url;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Overriding dispatchMessage means every message, whatever its what value, calls
            // onLoadingFromNetwork; network errors therefore arrive there with the default
            // drawable, not through onLoadingError.
            if (listener != null)
                listener.onLoadingFromNetwork(url, drawable, listener.objcet);
        }
    }

    /**
     * 请求图片的Handler请求成功的响应类
     */
    private class BitmapImageSuccess extends BitmapSuccess {
        private final BitmapHandler handler;

        private final String key;

        /**
         * 构造方法
         *
         * @param handler Handler
         * @param key     缓存的关键字
         */
        public BitmapImageSuccess(BitmapHandler handler, String key) {
            this.handler = handler;
            this.key = key;
        }

        @Override
        public void finish(HttpURLConnection connection) throws Exception {
            super.onFinish(connection);
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            // The drawable wraps the full downloaded bitmap while the caches get scaled copies; it
            // is set before the message is sent so the handler can read it.
            handler.drawable = new BitmapDrawable(context.getResources(), bitmap);
            handler.sendEmptyMessage(0);
            setBitmap(bitmap, handler.config, key);
            // The memory-cache copy is passed along so saveBitmap can write it instead of scaling
            // again when it already fits the disk limit.
            saveBitmap(bitmap, setBitmap(bitmap, handler.config, key), handler.config, key);
        }
    }

    /**
     * 请求图片的Handler请求异常的响应类
     */
    private class BitmapImageError extends HttpError {
        private final BitmapHandler handler;

        private Drawable defaults;

        /**
         * 构造方法
         *
         * @param handler  Handler
         * @param defaults 默认图片
         */
        public BitmapImageError(BitmapHandler handler, Drawable defaults) {
            this.defaults = defaults;
            this.handler = handler;
        }

        @Override
        public void onError(int responseCode, HttpURLConnection conn) {
            // Not modified: the disk copy already shown stays.
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) return;
            // Any other failure shows the default drawable, which is null when neither the call
            // nor Config supplied one.
            handler.drawable = defaults;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 图片加载结果回调
     */
    public static class LoadingListener<T> {
        /**
         * Object handed back with each callback; an ImageView here is filled in by
         * onLoadingFinish.
         */
        protected T objcet = null;

        public LoadingListener(T objcet) {
            this.objcet = objcet;
        }

        /**
         * 从缓存里面加载结束
         *
         * @param url    图片url
         * @param image  加载到的图片
         * @param objcet 回调关联的对象
         */
        protected void onLoadingFromFile(String url, Drawable image, T objcet) {
            onLoadingFinish(url, image, objcet);
        }

        /**
         * 从网络加载图片结束
         *
         * @param url    图片url
         * @param image  加载到的图片
         * @param objcet 回调关联的对象
         */
        protected void onLoadingFromNetwork(String url, Drawable image, T objcet) {
            onLoadingFinish(url, image, objcet);
        }

        /**
         * 加载出现异常
         *
         * @param url      图片url
         * @param defaults 默认图片
         * @param objcet   回调关联的对象
         */
        public void onLoadingError(String url, Drawable defaults, T objcet) {

        }

        /**
         * 从缓存或网络加载结束时触发，关联对象为ImageView时把图片显示上去
         */
        protected void onLoadingFinish(String url, Drawable image, T objcet) {
            // Only an ImageView target with a non-null image is updated; other targets are left to
            // subclasses that override these hooks.
            if (image != null && objcet != null && objcet instanceof ImageView) {
                ((ImageView) objcet).setImageDrawable(image);
            }
        }
    }

    private void saveBitmap(Bitmap bitmap, Bitmap mcache, Config config, String key) {
        Size size = config.mDiskCacheBitmapSize;
        // With no disk size set, the full downloaded bitmap is written.
        if (size != null) {
            if (bitmap.getHeight() > size.height || bitmap.getWidth() > size.width) {
                // The memory copy is reused only when both its sides are strictly inside the disk
                // limit; otherwise the original is scaled to fit the width if it is wider than
                // tall, else the height. For example, 2000x1000 with a 1024x1024 limit and a
                // 512x256 memory copy stores the 512x256 copy.
                if (mcache.getWidth() < size.width && mcache.getHeight() < size.height) {
                    bitmap = mcache;
                } else {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, size.width, size.height, bitmap.getWidth() > bitmap.getHeight());
                }
            }
        }
        // The ".jpg" suffix matches the path load reads and the filter in removeBitmapFile, and
        // the directory is trimmed after each write.
        BitmapUtils.saveBitmapToPng(bitmap, config.mDiskCache + key + ".jpg");
        removeBitmapFile(config);
    }

    /**
     * 从内存中获得图片
     */
    private Bitmap getBitmap(final Config config, final String key) {
        // Linear search under the list's monitor, the same lock that setBitmap and removeBitmap
        // hold while changing the list. The bitmap field is read directly, so a hit does not
        // refresh the entry's readTime.
        synchronized (config.bitmapList) {
            Bitmap bitmap = null;
            for (BitmapTime bitmapTime : config.bitmapList) {
                if (key != null && key.equals(bitmapTime.key)) {
                    bitmap = bitmapTime.bitmap;
                    break;
                }
            }
            return bitmap;
        }
    }

    /**
     * 缓存图片，返回处理后的图片
     *
     * @param bitmap 要缓存的图片
     * @param config 配置文件
     * @param key    缓存的关键字
     */
    private Bitmap setBitmap(Bitmap bitmap, final Config config, final String key) {
        Size size = config.mMemoryCacheBitmapSize;
        // For example, 1024x768 under the default 512x512 is wider than tall, so the width rules
        // and 0.5 gives 512x384; 600x1200 uses the height, so about 0.427 gives 256x512.
        if (bitmap.getHeight() > size.height || bitmap.getWidth() > size.width) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, size.width, size.height, bitmap.getWidth() > bitmap.getHeight());
        }
        synchronized (config.bitmapList) {
            BitmapTime bitmapTime = null;
            for (BitmapTime mbitmapTime : config.bitmapList) {
                if (key != null && key.equals(mbitmapTime.key)) {
                    bitmapTime = mbitmapTime;
                    break;
                }
            }
            // An existing entry for the key is updated in place, so storing a key twice does not
            // add a second entry.
            if (bitmapTime == null) {
                bitmapTime = new BitmapTime(key);
                config.bitmapList.add(bitmapTime);
            }
            bitmapTime.setBitmap(bitmap);
            // Trimming runs after the store, so the entry just set has the newest readTime and is
            // evicted last.
            removeBitmap(config);
            return bitmap;
        }
    }

    private void removeBitmap(final Config config) {
        final ArrayList<BitmapTime> tempList = config.bitmapList;
        synchronized (tempList) {
            // getByteCount is summed over all entries; at 4 bytes per pixel a 512x384 entry takes
            // 786,432 bytes, so 13 fit under the 10,485,760-byte default and a 14th exceeds it
            // before the count limit of 20.
            int conut = tempList.size();
            int memorySzie = 0;
            for (BitmapTime bitmapTime : tempList) {
                memorySzie += bitmapTime.bitmap.getByteCount();
            }
            if (conut < config.mMemoryCacheCount
                    && memorySzie < config.mMemoryCacheSize) {
                return;
            }
            // Newest readTime first, so removing from the end of the list drops the entries set
            // longest ago.
            Collections.sort(tempList, new Comparator<BitmapTime>() {
                @Override
                public int compare(BitmapTime o1, BitmapTime o2) {
                    return o2.readTime.compareTo(o1.readTime);
                }
            });
            // Each pass removes the last entry and subtracts its bytes until both limits hold; the
            // two guards stop the loop once the list is empty.
            while (conut > config.mMemoryCacheCount
                    || memorySzie > config.mMemoryCacheSize) {
                if (conut<=0){
                    break;
                }
                if (conut > tempList.size()){
                    break;
                }
                conut--;
                BitmapTime bitmapTime = tempList.get(conut);
                memorySzie -= bitmapTime.bitmap.getByteCount();
                tempList.remove(conut);
            }
        }
    }

    /**
     * 内存缓存的图片及其读取时间
     */
    private class BitmapTime {
        Bitmap bitmap = null;
        /**
         * Refreshed by setBitmap and getBitmap; removeBitmap orders entries by it.
         */
        Date readTime = null;
        String key = null;

        public BitmapTime(String key) {
            this.key = key;
        }

        /**
         * 获得图片
         */
        public Bitmap getBitmap() {
            // 把读取的时间更新
            readTime = new Date();
            return bitmap;
        }

        /**
         * 设置图片
         */
        public void setBitmap(Bitmap bitmap) {
            // 把读取的时间更新
            readTime = new Date();
            this.bitmap = bitmap;
        }
    }

    /**
     * 文件缓存的配置文件
     */
    public static class Config {
        /**
         * 硬盘缓存文件夹名称
         */
        protected String mDiskCache = null;
        /**
         * 硬盘缓存时保存的图片尺寸
         */
        protected Size mDiskCacheBitmapSize = null;
        /**
         * 硬盘最多缓存图片大小(默认50M)
         */
        protected int mDiskCacheSize = 50 * 1024 * 1024;
        /**
         * 硬盘最多缓存图片数量(默认100)
         */
        protected int mDiskCacheCount = 100;
        /**
         * 内存缓存时保存图片尺寸
         */
        protected Size mMemoryCacheBitmapSize = new Size(512, 512);
        /**
         * 内存最多缓存图片大小(默认10M)
         */
        protected int mMemoryCacheSize = 10 * 1024 * 1024;
        /**
         * 内存最多缓存图片数量(默认是20)
         */
        protected int mMemoryCacheCount = 20;
        /**
         * 生成名称类
         */
        protected Md5Encoder mNameGenerator = new Md5Encoder();
        /**
         * 缓存的图片
         */
        protected ArrayList<BitmapTime> bitmapList = new ArrayList<>();
        /**
         * 默认图片
         */
        protected Drawable defaults = null;
        /**
         * 每次更新文件的时间间隔
         */
        public long updateTiem = 24 * 60 * 60 * 1000;

        /**
         * 设置硬盘缓存的文件夹名称
         */
        public void setmDiskCache(String mDiskCache) {
            // A trailing slash is appended so the string can be joined with key + ".jpg":
            // "cache/img" becomes "cache/img/"; null stays null and makes load skip the disk
            // cache.
            if (mDiskCache != null && mDiskCache.lastIndexOf("/") != (mDiskCache.length() - 1)) {
                mDiskCache += "/";
            }
            this.mDiskCache = mDiskCache;
        }

        /**
         * 设置硬盘缓存时图片最大尺寸
         */
        public void setmDiskCacheBitmapSize(Size mDiskCacheBitmapSize) {
            // null turns off resizing before disk writes, and saveBitmap then stores the full
            // download.
            this.mDiskCacheBitmapSize = mDiskCacheBitmapSize;
        }

        /**
         * 设置硬盘最多缓存图片大小(默认50M)
         */
        public void setmDiskCacheSize(int mDiskCacheSize) {
            // Compared with the summed length of the .jpg files in the cache directory, in bytes.
            this.mDiskCacheSize = mDiskCacheSize;
        }

        /**
         * 设置硬盘最多缓存图片数量(默认100)
         */
        public void setmDiskCacheCount(int mDiskCacheCount) {
            this.mDiskCacheCount = mDiskCacheCount;
        }

        /**
         * 设置内存缓存时图片的最大尺寸
         */
        public void setmMemoryCacheBitmapSize(Size mMemoryCacheBitmapSize) {
            // setBitmap reads the width and height of this value on every store, so it has to be
            // non-null.
            this.mMemoryCacheBitmapSize = mMemoryCacheBitmapSize;
        }

        /**
         * 设置内存图片最大缓存大小(默认是10M)
         */
        public void setmMemoryCacheSize(int mMemoryCacheSize) {
            // Compared with the sum of getByteCount over the cached bitmaps, in bytes.
            this.mMemoryCacheSize = mMemoryCacheSize;
        }

        /**
         * 设置内存图片最多缓存数量(默认是20)
         */
        public void setmMemoryCacheCount(int mMemoryCacheCount) {
            this.mMemoryCacheCount = mMemoryCacheCount;
        }

        /**
         * 设置生成名称的类
         */
        public void setmNameGenerator(Md5Encoder mNameGenerator) {
            this.mNameGenerator = mNameGenerator;
        }

        /**
         * 默认图片
         */
        public void setDefaults(Drawable defaults) {
            this.defaults = defaults;
        }

        /**
         * 每次更新文件的时间间隔
         */
        public void setUpdateTiem(long updateTiem) {
            // Milliseconds; load skips the network while a disk file's last modification is more
            // recent than this.
            this.updateTiem = updateTiem;
        }
    }

    /**
     * 图片尺寸
     */
    public static class Size {
        /**
         * A maximum box in pixels, read directly by the scaling code in this class.
         */
        int width = 0, height = 0;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private void removeBitmapFile(final Config config) {
        File file = new File(config.mDiskCache);
        // A missing cache path or one that is not a directory leaves the cache untouched.
        if (file.isDirectory()) {
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Matches any name containing ".jpg", not only names ending with it.
                    return pathname.getName().lastIndexOf(".jpg") > -1;
                }
            });
            int conut = files.length;
            int fileSzie = 0;
            ArrayList<FileTime> tempList = new ArrayList<FileTime>();
            for (File files_path : files) {
                FileTime fileTime = new FileTime();
                // Each file is ranked by its native access record, not by file system times.
                fileTime.readTime = readAccessTime(files_path.getAbsolutePath());
                fileTime.file = files_path;
                fileTime.size = files_path.length();
                fileSzie += fileTime.size;
                tempList.add(fileTime);
            }
            // Newest access first, so deleting from the end removes the least recently accessed
            // files, mirroring removeBitmap.
            Collections.sort(tempList, new Comparator<FileTime>() {
                @Override
                public int compare(FileTime o1, FileTime o2) {
                    return o2.readTime.compareTo(o1.readTime);
                }
            });
            // With the defaults, 101 files totalling 30 MB exceed only the count, so exactly one
            // file, the least recently accessed, is deleted.
            while (conut > config.mDiskCacheCount
                    || fileSzie > config.mDiskCacheSize) {
                if (conut<=0){
                    break;
                }
                if (conut > tempList.size()){
                    break;
                }
                conut--;
                FileTime fileTime = tempList.get(conut);
                fileSzie -= fileTime.size;
                fileTime.file.delete();
                tempList.remove(conut);
            }
        }
    }

    /**
     * 文件操作时间记录
     */
    private class FileTime {
        File file;
        /**
         * Boxed so the sort comparator can call compareTo on it.
         */
        Long readTime;
        long size;
    }
}
