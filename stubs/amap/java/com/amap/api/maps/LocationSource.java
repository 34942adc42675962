// Stand-in for the AMap 3D map SDK's LocationSource: what the map activates when its my-location
// layer is enabled, and deactivates when the map is destroyed.
package com.amap.api.maps;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Handed to activate; the stand-in map draws no my-location dot, so it takes no reports. */
    interface OnLocationChangedListener {
    }
}
