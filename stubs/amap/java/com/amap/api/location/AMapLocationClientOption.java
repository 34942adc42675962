// Stand-in for the AMap location SDK's AMapLocationClientOption: whether the client reports once
// or keeps reporting, and the location mode (kept; the stand-in reads the device either way).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation = false;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
