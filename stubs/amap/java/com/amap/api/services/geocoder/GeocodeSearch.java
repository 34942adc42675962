// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding over the stand-in place table
// instead of AMap's web service. getFromLocationAsyn answers on the main thread with rCode 1000:
// the nearest place when it lies within the query's radius (its province, city, district,
// township, and the place as the one POI), else the nearest place's province, city and district
// with no township and no POI.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener = null;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = new RegeocodeResult(regeocode(query));
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress regeocode(RegeocodeQuery query) {
        double latitude = query.point.getLatitude(), longitude = query.point.getLongitude();
        PlaceTable.Place place = PlaceTable.nearest(latitude, longitude);
        List<PoiItem> pois = new ArrayList<PoiItem>();
        if (place.distanceTo(latitude, longitude) <= query.radius) {
            pois.add(place.toPoiItem());
            return new RegeocodeAddress(place.province, place.city, place.district, place.township, pois);
        }
        return new RegeocodeAddress(place.province, place.city, place.district, "", pois);
    }
}
