// Stand-in for the AMap 3D map SDK's Marker: what AMap.addMarker returns. It holds the options it
// was added with and its own position, icon, z-index, visibility and attached object. A marker set
// by pixels stays at that screen point while the camera moves, so its position is the point of the
// map under it. The stand-in MapView draws it and tests taps against it (draw, contains).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private LatLng position = null;
    private Point pixels = null;
    private BitmapDescriptor icon;
    private float zIndex = 0f;
    private boolean visible = true;
    private Object object = null;
    private Animation animation = null;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        if (pixels != null) {
            return map.getProjection().fromScreenLocation(new Point(pixels));
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixels = null;
    }

    public void setPositionByPixels(int x, int y) {
        this.pixels = new Point(x, y);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** The stand-in draws no animation frames: the marker stays where it is. */
    public void startAnimation() {
    }

    /** Draws the icon with its anchor on the marker's screen point; used by the stand-in MapView. */
    public void draw(Canvas canvas, Context context) {
        Point p = screenPoint();
        Bitmap bitmap = bitmap(context);
        if (p != null && bitmap != null) {
            canvas.drawBitmap(bitmap, p.x - options.anchorU * bitmap.getWidth(),
                    p.y - options.anchorV * bitmap.getHeight(), null);
        }
    }

    /** Whether the drawn icon covers screen point (x, y); used by the stand-in MapView for taps. */
    public boolean contains(Context context, float x, float y) {
        Point p = screenPoint();
        Bitmap bitmap = bitmap(context);
        if (p == null || bitmap == null) {
            return false;
        }
        float left = p.x - options.anchorU * bitmap.getWidth();
        float top = p.y - options.anchorV * bitmap.getHeight();
        return x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight();
    }

    private Point screenPoint() {
        if (!visible) {
            return null;
        }
        if (pixels != null) {
            return pixels;
        }
        return position == null ? null : map.getProjection().toScreenLocation(position);
    }

    private Bitmap bitmap(Context context) {
        return icon == null ? null : icon.getBitmap(context);
    }
}
