// Stand-in for the AMap 3D map SDK's AMap: the map behind a MapView, without a renderer. It keeps
// the camera position, the markers added, the UI settings and the listeners, and calls them on the
// main thread: the map-loaded listener once the view is first laid out, the camera listeners after
// every camera move (moveCamera, animateCamera, a drag), the location source when the my-location
// layer is enabled, the marker-click and map-click listeners on a tap.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 19f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    // Tiananmen, Beijing, at city zoom until the app moves the camera.
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10f, 0, 0);
    private OnMapLoadedListener onMapLoadedListener = null;
    private OnCameraChangeListener onCameraChangeListener = null;
    private OnMarkerClickListener onMarkerClickListener = null;
    private OnMapClickListener onMapClickListener = null;
    private LocationSource locationSource = null;
    private boolean myLocationEnabled = false;
    private boolean locationActive = false;
    private boolean destroyed = false;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        activateLocationSource();
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        activateLocationSource();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = resolve(update);
        cameraMoved(true);
    }

    /** The stand-in does not animate: the camera jumps as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            return update.position;
        }
        LatLngBounds b = update.bounds;
        LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        // The largest zoom at which the box fits in the view less the padding on each side.
        double fitX = Math.max(1, width() - 2 * update.padding) / (b.northeast.longitude - b.southwest.longitude);
        double fitY = Math.max(1, height() - 2 * update.padding) / (b.northeast.latitude - b.southwest.latitude);
        double zoom = Math.log(Math.min(fitX, fitY) / Projection.pixelsPerDegree(0, density())) / Math.log(2);
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(centre, (float) zoom, camera.tilt, camera.bearing);
    }

    private void cameraMoved(final boolean finished) {
        view.postInvalidate();
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                    if (finished) {
                        onCameraChangeListener.onCameraChangeFinish(position);
                    }
                }
            }
        });
    }

    private void activateLocationSource() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && locationActive && locationSource != null) {
                        locationSource.activate(new LocationSource.OnLocationChangedListener() {
                        });
                    }
                }
            });
        }
    }

    /** Called by MapView on its first layout. */
    void loaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /** Called by MapView while a finger drags the map by (dx, dy) pixels. */
    void drag(float dx, float dy) {
        Point centre = new Point(Math.round(width() / 2f - dx), Math.round(height() / 2f - dy));
        LatLng target = getProjection().fromScreenLocation(centre);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        cameraMoved(false);
    }

    /** Called by MapView when a drag ends. */
    void dragEnded() {
        cameraMoved(true);
    }

    /** Called by MapView on a tap: the topmost marker under it, else the map, gets the click. */
    void tap(float x, float y) {
        List<Marker> order = byZIndex();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            if (marker.contains(view.getContext(), x, y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void draw(Canvas canvas) {
        for (Marker marker : byZIndex()) {
            marker.draw(canvas, view.getContext());
        }
    }

    void destroy() {
        destroyed = true;
        if (locationActive && locationSource != null) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    private List<Marker> byZIndex() {
        List<Marker> order = new ArrayList<Marker>(markers);
        Collections.sort(order, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return order;
    }

    // A view not laid out yet is taken as the size of the screen.
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private float density() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }
}
