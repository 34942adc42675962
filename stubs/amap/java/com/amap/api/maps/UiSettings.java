// Stand-in for the AMap 3D map SDK's UiSettings: keeps the map controls' settings; the stand-in
// map draws no controls.
package com.amap.api.maps;

public class UiSettings {
    private int zoomPosition = 0;
    private boolean myLocationButtonEnabled = false;
    private boolean compassEnabled = false;

    UiSettings() {
    }

    public void setZoomPosition(int zoomPosition) {
        this.zoomPosition = zoomPosition;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}
