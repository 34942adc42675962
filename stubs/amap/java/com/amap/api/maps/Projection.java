// Stand-in for the AMap 3D map SDK's Projection: converts between LatLng and screen pixels of the
// map view with a plain linear mapping at the camera's zoom (256 dp per 360 degrees at zoom 0,
// doubling with each zoom level), the camera target at the view's centre, screen y growing
// southward. fromScreenLocation(toScreenLocation(p)) gives p back to within a pixel.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.pixelsPerDegree = pixelsPerDegree(camera.zoom, density);
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = width / 2.0 + (latLng.longitude - camera.target.longitude) * pixelsPerDegree;
        double y = height / 2.0 - (latLng.latitude - camera.target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = camera.target.longitude + (point.x - width / 2.0) / pixelsPerDegree;
        double latitude = camera.target.latitude - (point.y - height / 2.0) / pixelsPerDegree;
        return new LatLng(latitude, longitude);
    }
}
