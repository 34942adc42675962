// Stand-in for the AMap search SDK's RegeocodeQuery: a reverse geocode of a point, looking for
// places within a radius in metres; the coordinate type (GeocodeSearch.AMAP) is kept.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
