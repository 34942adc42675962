// Stand-in for the AMap 3D map SDK's marker TranslateAnimation: a move of the marker towards a
// target point (kept, not drawn: see Animation).
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    protected final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }
}
