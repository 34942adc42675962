// Stand-in for the AMap location SDK's AMapLocationClient: startLocation takes the device's
// position from Android's LocationManager (the newer of the GPS and network providers' last known
// locations) and reports it to the listener on the main thread, with the address parts of the
// nearest place in the stand-in place table; once, or every 2 s until stopLocation when the option
// says so. With no position known (or no location permission) it reports nothing.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener = null;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastLocation = null;
    private boolean started = false;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location fix = deviceLocation();
            if (fix != null) {
                lastLocation = withAddress(fix);
                if (listener != null) {
                    listener.onLocationChanged(lastLocation);
                }
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    private Location deviceLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null) {
                return network;
            }
            if (network == null) {
                return gps;
            }
            return network.getTime() > gps.getTime() ? network : gps;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static AMapLocation withAddress(Location fix) {
        PlaceTable.Place place = PlaceTable.nearest(fix.getLatitude(), fix.getLongitude());
        String city = place.city.equals(place.province) ? "" : place.city;
        return new AMapLocation(fix.getLatitude(), fix.getLongitude(), place.province, place.city,
                place.district, place.province + city + place.district + place.address, place.name);
    }
}
