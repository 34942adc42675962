/*
 * Renders a map marker into a new ARGB bitmap and wraps it as an AMap BitmapDescriptor. Callers
 * set the layers through the setters and then call drawMarke, which paints them in a fixed order:
 * the tinted background stretched over the whole bitmap, then a circular head image, a filled
 * circle behind the text, the text, and last a centered icon, each layer drawn over the ones
 * before it. The offsets inset a square content area whose side is the shorter of the inset width
 * and height, and every layer after the background is placed inside that square. Most setters and
 * the draw method lock on the shared paint, so a draw sees one consistent set of fields.
 */
package com.talnovio.chuxing.other;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Size;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.tools.image.BitmapUtils;

public class AMapMarke {
    private static final String TAG = AMapMarke.class.getName();
    /**
     * width and height give the output bitmap size in pixels; offsetX and offsetY are insets
     * applied on both sides, so the content area is width minus twice offsetX by height minus
     * twice offsetY.
     */
    protected float width = 0, height = 0, offsetX = 0, offsetY = 0;
    protected Drawable background = null;
    protected Bitmap headIco = null;
    /**
     * backgroundColor starts at 0, not null, so a set background drawable is tinted with 0 unless
     * null is passed to setBackgroundColor; textBackgroundColor and icoColor start null, which
     * means no text circle and no icon tint.
     */
    protected Integer backgroundColor = 0, textBackgroundColor = null, icoColor = null;
    protected int textColor = Color.WHITE;
    protected String text = null;
    protected float textSize;
    protected Paint.Style textStyle = Paint.Style.FILL;
    /**
     * Also serves as the lock for the setters and drawMarke, and keeps the head image shader
     * between draws.
     */
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Context context;
    protected Drawable ico = null;
    /**
     * While null, the icon is drawn at its intrinsic size.
     */
    protected Size icoSize = null;

    public Size getIcoSize() {
        return icoSize;
    }

    public void setIcoSize(Size icoSize) {
        this.icoSize = icoSize;
    }

    public Drawable getIco() {
        return ico;
    }

    public void setIco(Drawable ico) {
        this.ico = ico;
    }


    public Integer getIcoColor() {
        return icoColor;
    }

    public void setIcoColor(Integer icoColor) {
        this.icoColor = icoColor;
    }

    public AMapMarke(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        this.context = context;
        // The default text size is 12 dp converted to pixels for this context.
        textSize = BitmapUtils.dipToPx(context, 12f);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public Drawable getBackground() {
        return background;
    }

    public Bitmap getHeadIco() {
        return headIco;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public Integer getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public Context getContext() {
        return context;
    }

    public Paint.Style getTextStyle() {
        return textStyle;
    }

    public void setOffset(float offsetX, float offsetY) {
        // Both values are assigned under the paint lock, so a concurrent drawMarke never sees a
        // half-updated pair.
        synchronized (mPaint) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public void setBackground(Drawable background) {
        synchronized (mPaint) {
            this.background = background;
        }
    }

    public void setBackgroundColor(Integer backgroundColor) {
        synchronized (mPaint) {
            this.backgroundColor = backgroundColor;
        }
    }

    public void setHeadIco(Bitmap headIco) {
        synchronized (mPaint) {
            this.headIco = headIco;
        }
    }

    public void setTextBackgroundColor(Integer textBackgroundColor) {
        synchronized (mPaint) {
            this.textBackgroundColor = textBackgroundColor;
        }
    }

    public void setText(String text) {
        synchronized (mPaint) {
            this.text = text;
        }
    }

    /**
     * Sets all three text properties in one locked step.
     */
    public void setTextStyle(float textSize, int textColor, Paint.Style textStyle) {
        synchronized (mPaint) {
            this.textStyle = textStyle;
            this.textSize = textSize;
            this.textColor = textColor;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * create customize marke
     */
    @TargetApi(21)
    public BitmapDescriptor drawMarke(float width, float height, float offsetX, float offsetY) {
        // The whole draw runs under the same lock the setters take, since mPaint's shader is
        // replaced during the draw.
        synchronized (mPaint) {
            // Zero or negative sizes are rejected before Bitmap.createBitmap, which throws for
            // them, and the caller gets null.
            if (0.0f >= width || 0.0f >= height) {
                Log.e(TAG, "地图图标尺寸 width:" + width + ", height:" + height);
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (background != null) {
                if (backgroundColor != null) {
                    // SRC_ATOP tints only the drawable's opaque pixels, so its shape is kept.
                    background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                }
                background.setBounds(0, 0, (int) width, (int) height);
                background.draw(canvas);
            }

            // The insets come off both sides: a 120 by 100 bitmap with both offsets at 10 leaves a
            // 100 by 80 area.
            float realWidth = width - 2 * offsetX, realHeight = height - 2 * offsetY;
            if (headIco != null) {
                BitmapShader mShader = new BitmapShader(headIco, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mPaint.setShader(mShader);

                float scale;
                // Takes the smaller scale factor so the whole image fits the area; a 200 by 100
                // image in a 100 by 80 area gives ratios 0.5 and 0.8, so the scale is 0.5 and the
                // image becomes 100 by 50.
                if (realWidth / headIco.getWidth() < realHeight / headIco.getHeight()) {
                    scale = realWidth / headIco.getWidth();
                } else {
                    scale = realHeight / headIco.getHeight();
                }

                Matrix mMatrix = new Matrix();
                mMatrix.setScale(scale, scale);
                // Scaling comes first and translating second, so the image's top-left lands
                // exactly at the offset corner instead of at a scaled offset.
                mMatrix.postTranslate(offsetX, offsetY);
                mShader.setLocalMatrix(mMatrix);

                float shortSide = realWidth < realHeight ? realWidth : realHeight;
                // The circle's diameter is the shorter side, placed at the area's top-left; where
                // it reaches past the scaled image, the CLAMP mode repeats the edge pixels.
                canvas.drawCircle(shortSide / 2 + offsetX, shortSide / 2 + offsetY, shortSide / 2, mPaint);

                // Shrinks the area to that square so the text and icon center inside the circle.
                realWidth = realHeight = shortSide;
            } else {
                // the content area is always a square on the shorter side
                realWidth = realHeight = realWidth < realHeight ? realWidth : realHeight;
            }

            Paint textPaint = new Paint();
            if (textBackgroundColor != null) {
                textPaint.setColor(textBackgroundColor);
                // Same center and radius as the head image circle, drawn over it.
                canvas.drawCircle(realWidth / 2 + offsetX, realHeight / 2 + offsetY, realHeight / 2, textPaint);
            }

            if (text != null) {
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
                textPaint.setStyle(textStyle);
                textPaint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // The baseline centers the glyph box: top is negative and bottom positive, so a
                // 60-pixel square with top -20 and bottom 5 gives (60+20-5)/2 = 37.5, and the
                // glyphs span 17.5 to 42.5 around the middle at 30.
                canvas.drawText(text, realWidth / 2 + offsetX, (realHeight - fontMetrics.top - fontMetrics.bottom) / 2 + offsetY, textPaint);
            }

            if (ico != null) {
                if (icoColor != null) {
                    ico.setColorFilter(icoColor, PorterDuff.Mode.SRC_ATOP);
                }
                // An explicit icoSize takes priority over the drawable's intrinsic size.
                float icoWidth = icoSize != null ? icoSize.getWidth() : ico.getIntrinsicWidth();
                float icoHeight = icoSize != null ? icoSize.getHeight() : ico.getIntrinsicHeight();

                // Centers the icon in the square: a 60-pixel square, a 24-pixel icon and an offset
                // of 10 give left = 10 + 18 = 28.
                float left = offsetX + ((realWidth - icoWidth) / 2);
                float top = offsetY + ((realHeight - icoHeight) / 2);
                ico.setBounds((int) left, (int) top, (int) (left + icoWidth), (int) (top + icoHeight));
                ico.draw(canvas);
            }

            // Each call makes a new bitmap and descriptor.
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }

    /**
     * Draws with the size from the constructor and the offsets from setOffset.
     */
    public BitmapDescriptor drawMarke() {
        return drawMarke(width, height, offsetX, offsetY);
    }
}
