// Stand-in for the AMap 3D map SDK's MarkerOptions: the anchor and icon a marker is added with.
package com.amap.api.maps.model;

public class MarkerOptions {
    float anchorU = 0.5f, anchorV = 1.0f;
    BitmapDescriptor icon = null;

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
