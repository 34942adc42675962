// Part of the stand-ins for the AMap location and search SDKs (the real SDKs have no such class):
// the place table they answer from, in place of AMap's web service. It is read once from the
// resource amap-places.tsv (stubs/amap/data/): tab-separated columns province, city, district,
// township, name, address, latitude, longitude; a first header line and lines starting with '#'
// are skipped.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {
    private static final String RESOURCE = "/amap-places.tsv";
    private static List<Place> places = null;

    public static final class Place {
        public final String province, city, district, township, name, address;
        public final double latitude, longitude;

        Place(String[] columns) {
            province = columns[0];
            city = columns[1];
            district = columns[2];
            township = columns[3];
            name = columns[4];
            address = columns[5];
            latitude = Double.parseDouble(columns[6]);
            longitude = Double.parseDouble(columns[7]);
        }

        /** Great-circle distance in metres from this place to the point. */
        public float distanceTo(double latitude, double longitude) {
            return AMapUtils.calculateLineDistance(new LatLng(this.latitude, this.longitude), new LatLng(latitude, longitude));
        }

        public PoiItem toPoiItem() {
            return new PoiItem(new LatLonPoint(latitude, longitude), name, address);
        }
    }

    private PlaceTable() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    /** The place nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place place : all()) {
            float d = place.distanceTo(latitude, longitude);
            if (d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    private static List<Place> load() {
        InputStream in = PlaceTable.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException("place table " + RESOURCE + " is not on the class path");
        }
        List<Place> list = new ArrayList<Place>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                list.add(new Place(line.split("\t")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read place table " + RESOURCE, e);
        }
        return list;
    }
}
