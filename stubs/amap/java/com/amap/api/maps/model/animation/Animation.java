// Stand-in for the AMap 3D map SDK's marker Animation: keeps the interpolator and duration it is
// given. The stand-in map draws no frames in between, so a marker shows no motion.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    protected Interpolator interpolator = null;
    protected long duration = 0;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
