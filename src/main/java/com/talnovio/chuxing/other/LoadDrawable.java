/*
 * Returns a drawable for an image at once, either decoded from a file cached under the app's
 * external files directory or, on a miss, a placeholder, while an asynchronous HTTP download
 * starts. When the download delivers a bitmap, it is written to the cache path and passed to the
 * subclass through LoadSuccess. Callers therefore show the returned drawable first and replace it
 * when the callback fires.
 */
package com.talnovio.chuxing.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.tools.http.BitmapSuccess;
import com.tools.http.HttpClient;
import com.tools.image.BitmapUtils;
import com.tools.typefilter.Md5Encoder;

import java.io.File;

/**
 * 加载图片
 */

public abstract class LoadDrawable {
    private static final String TAG = LoadDrawable.class.toString();
    private final App app;
    private Context context;
    /**
     * Called only after a cache miss, with the downloaded bitmap; a cache hit returns the drawable
     * directly and never calls this.
     */
    public abstract void LoadSuccess(Drawable drawable);

    public LoadDrawable(Context context){
        this.context = context;
        // The application context must be an App, or this cast throws ClassCastException.
        app = (App) context.getApplicationContext();
    }
    /**
     * 加载图标
     */
    public Drawable loadIco(String url, final String icoName){
        Drawable drawable;
        // The icon name alone is the cache key: icoName "car" maps to image/car.png, so two urls
        // under one name share a file.
        File file = new File(this.app.externalFilesDir + "/image/" + icoName + ".png");
        if ( file.exists() ) {
            drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
            // A file that exists but can't be decoded falls through to a fresh download, which
            // overwrites it.
            if ( drawable != null ) {
                return drawable;
            }
        }
        HttpClient httpClient = new HttpClient();
        httpClient.setAsync(true);
        httpClient.setSuccess(new BitmapSuccess() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                BitmapUtils.saveBitmapToPng(
                        bitmap,
                        app.externalFilesDir + "/image/" + icoName+ ".png");

                LoadSuccess(new BitmapDrawable(app.getResources(), bitmap));
            }
        });
        httpClient.get(url);
        return ContextCompat.getDrawable(this.context, R.drawable.zic_default_head_ico_24dp);
    }

    /**
     * 加载图片
     * @param url                           地址
     */
    public Drawable loadPicture(final String url, Integer defaultSources){
        Drawable drawable;

        // Tries the url itself as a path under picture/ first, so a file already stored under that
        // name needs no hashing.
        File plainFile = new File(this.app.externalFilesDir + "/picture/" + url);
        if ( plainFile.exists() && plainFile.isFile() ) {
            drawable = BitmapDrawable.createFromPath(plainFile.getAbsolutePath());
            if ( drawable != null ) {
                return drawable;
            }
        }

        // Otherwise the cache name is the MD5 encoding of the url plus .jpg, the same path the
        // download writes to.
        File file = new File(this.app.externalFilesDir + "/picture/" + Md5Encoder.encoder(url) + ".jpg");
        if ( file.exists() && file.isFile() ) {
            drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
            if ( drawable != null ) {
                return drawable;
            }
        }

        HttpClient httpClient = new HttpClient();
        httpClient.setAsync(true);
        httpClient.setSuccess(new BitmapSuccess() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                BitmapUtils.saveBitmapToPng(
                        bitmap,
                        app.externalFilesDir + "/picture/" + Md5Encoder.encoder(url) + ".jpg");

                LoadSuccess(new BitmapDrawable(app.getResources(), bitmap));
            }
        });
        httpClient.get(url);
        // With no default the caller gets null until LoadSuccess fires.
        if ( defaultSources == null ) {
            return null;
        }else {
            return ContextCompat.getDrawable(this.context, defaultSources);
        }
    }


    /**
     * 加载图片
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable loadPicture(String url){
        return this.loadPicture(url, Integer.valueOf(R.drawable.zic_default_head_ico_24dp));
    }
}
