/*
 * Static helpers that encode a Bitmap as Base64 JPEG or PNG text, write it to a file, hash its PNG
 * encoding, resample it with a matrix, convert dip to pixels, and decode an image file at reduced
 * size. scaleBitmap and loadImage pick a scale factor from the target width, height and the
 * nullable standard flag by the same rule. scaleBitmap resamples a bitmap that is already decoded,
 * while loadImage turns the factor into a power-of-two sample size before decoding. No state is
 * kept between calls, and the file, hash and decode helpers log their exceptions instead of
 * throwing them.
 */
package com.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import com.tools.typefilter.ByteArrayToHex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class BitmapUtils {

    /**
     * Log tag used by every Log.e call in this class.
     */
    private static final String TAG = BitmapUtils.class.getName(); // 当前类名

    /**
     * 图片转换为base64
     *
     * @param bmp 要转换的图片
     * @return base64String
     */
    public static String toJpgBase64(final Bitmap bmp) {
        // The whole compressed image is held in memory; closing a ByteArrayOutputStream has no
        // effect, so the finally block only satisfies the declared IOException.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // JPEG has no alpha channel, so transparent areas are lost, and quality 70 trades
            // detail for a smaller string.
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            // Base64.DEFAULT inserts line breaks into the output, which the receiver of the string
            // has to accept.
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 图片转换为base64
     *
     * @param bmp 要转换的图片
     * @return base64String
     */
    public static String toPngBase64(final Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // PNG is lossless and ignores the quality argument, so transparency and every pixel
            // are kept.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 缩放图片
     *
     * @param bitmap   要缩放的图片
     * @param width    指定的宽度(px)
     * @param height   指定的高度(px)
     * @param standard 指定的标准,为true以宽度为标准,为false时以高度为标准,为null时以不让图片大于指定尺寸为标准
     * @return bitmap 返回缩放后的图片
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, final float width, final float height, final Boolean standard) {
        // With standard null the smaller of the two ratios wins, so the result fits the box. For
        // example, 1000x500 into 200x200 gives ratios 0.2 and 0.4, so the scale is 0.2 and the
        // result is 200x100.
        float scale = 1f;
        if (standard == null) {
            if ((width / (float) bitmap.getWidth()) < (height / (float) bitmap.getHeight())) {
                scale = width / (float) bitmap.getWidth();
            } else {
                scale = height / (float) bitmap.getHeight();
            }
        } else {
            // With standard set, only one side is matched: true fits the width (1000x500 to width
            // 200 gives 0.2, so 200x100 whatever the height), false fits the height, and the other
            // side may exceed the box.
            if (standard) {
                scale = width / (float) bitmap.getWidth();
            } else {
                scale = height / (float) bitmap.getHeight();
            }
        }
        // One factor on both axes keeps the aspect ratio; a factor above 1 enlarges the image
        // instead of shrinking it.
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Passing false for filter skips bilinear filtering when resampling.
        return Bitmap.createBitmap(bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix, false);

    }

    /**
     * 保存图片
     *
     * @param bitmap   图片
     * @param saveName 图片路径
     */
    public static void saveBitmapToPng(final Bitmap bitmap, final String saveName) {
        File file = new File(saveName);
        File fileDir = new File(file.getPath());
        if (!fileDir.exists() && !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        File temFile = new File(saveName + "");
        try {
            // An existing file is deleted and recreated, so the save overwrites it.
            if (temFile.exists()) {
                temFile.delete();
            }
            temFile.createNewFile();
            OutputStream stream = new FileOutputStream(temFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            // Errors are only logged and the method returns normally, so a caller cannot tell
            // whether the file was written.
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap   图片
     * @param saveName 图片路径
     */
    public static void saveBitmapToJpg(final Bitmap bitmap,final String saveName) {
        File file = new File(saveName);
        File fileDir = new File(file.getPath());
        if (!fileDir.exists() && !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        File temFile = new File(saveName + "");
        try {
            if (temFile.exists()) {
                temFile.delete();
            }
            temFile.createNewFile();
            OutputStream stream = new FileOutputStream(temFile);
            // Same JPEG quality 70 as toJpgBase64.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 把图片转为摘要签名
     *
     * @param bitmap 图片
     * @return 返回md5
     */
    public static String getBitmapMd5(final Bitmap bitmap) {
        // Stays empty if MD5 is unavailable or compression throws, so an empty result means
        // failure.
        String result = "";
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");

            // This adapter feeds each compressed byte straight into the digest, so the PNG is
            // hashed without being buffered as a whole; setDigest returns this so the anonymous
            // class is set up in one expression.
            OutputStream digestStream = new OutputStream() {
                public MessageDigest digest;

                public OutputStream setDigest(MessageDigest digest) {
                    this.digest = digest;
                    return this;
                }

                @Override
                public void write(byte[] buffer) throws IOException {
                    digest.update(buffer);
                }

                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    digest.update(buffer, offset, count);
                }

                @Override
                public void write(int oneByte) throws IOException {
                    digest.update((byte) oneByte);
                }
            }.setDigest(md);

            // The hash covers the PNG encoding, not the raw pixels, so equal images give equal
            // hashes only while the encoder output is the same.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, digestStream);
            result = ByteArrayToHex.toHexString(md.digest());
        }catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * dip转换px
     *
     * @param context  当前activity 上下文
     * @param dipValue dip数值
     * @return px数值
     */
    public static int dipToPx(final Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: density
        // 2.75 and 10 dip give 27.5 + 0.5 = 28.0, so 28.
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * 加载图片
     *
     * @param file     要加载的文件
     * @param width    图片宽(最大宽度，实际宽度可能比这个小)
     * @param height   图片高(最大高度，实际宽度可能比这个小)
     * @param standard 指定的标准,为true以宽度为标准,为false时以高度为标准,为null时以不让图片大于指定尺寸为标准
     * @return Bitmap 返回加载到的图片
     */
    public static Bitmap loadImage(final File file, final float width, final float height, Boolean standard) {
        Bitmap bitmap = null;
        try {
            // A missing path or a directory skips decoding and returns null.
            if (file.isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the header, filling outWidth and outHeight without
                // allocating pixels; the stream is consumed, so it is closed and reopened for the
                // real decode.
                options.inJustDecodeBounds = true;
                InputStream inputStream = new FileInputStream(file);
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                float scale = 2f;
                float scaleWidth = 0;
                float scaleHeight = 0;
                int width_tmp = options.outWidth, height_tmp = options.outHeight;

                // Same rule as scaleBitmap, applied to the file's dimensions.
                if (standard == null) {
                    if ((width / (float) options.outWidth) < (height / (float) options.outHeight)) {
                        scale = width / (float) options.outWidth;
                    } else {
                        scale = height / (float) options.outHeight;
                    }
                } else {
                    if (standard) {
                        scale = width / (float) options.outWidth;
                    } else {
                        scale = height / (float) options.outHeight;
                    }
                }

                // Target size in pixels; the loop below never halves past it, so a larger file
                // decodes at no less than the target, and callers such as setBitmap scale it down
                // further.
                scaleWidth = options.outWidth * scale;
                scaleHeight = options.outHeight * scale;

                // scale is reused as a power-of-two sample size. It doubles while both halved
                // sides stay at least the target size. For example, 4000x3000 into 512x512
                // (standard null) targets 512x384, so halving stops at 1000x750 with
                // inSampleSize 4.
                scale = 1;
                while (true) {
                    if ((width_tmp / 2 < scaleWidth)
                            || (height_tmp / 2 < scaleHeight)) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
                // A fresh Options clears inJustDecodeBounds so this pass decodes pixels; the
                // doubling loop already makes inSampleSize a power of two.
                options = new BitmapFactory.Options();
                options.inSampleSize = (int) scale;
                inputStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            }
        } catch (Exception e) {
            // Any failure, including an unreadable file, is logged and leaves the result null.
            Log.e(TAG, e.toString(), e);
        }
        return bitmap;
    }

}
