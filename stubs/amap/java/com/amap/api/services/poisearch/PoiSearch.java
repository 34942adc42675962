// Stand-in for the AMap search SDK's PoiSearch: keyword search over the stand-in place table
// instead of AMap's web service. searchPOIAsyn answers on the main thread with rCode 1000 and the
// places whose name or address contains the keyword, within the query's city when it names one,
// in table order, one page of them (page numbers count from 0, as the app's first page is 0).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, type, city;
        int pageSize = 20;
        int pageNum = 0;

        /** type (a POI category) is kept but not matched: the place table has no categories. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener = null;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = new PoiResult(search(query));
                if (listener != null) {
                    listener.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query) {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        int skip = query.pageNum * query.pageSize;
        for (PlaceTable.Place place : PlaceTable.all()) {
            if (found.size() == query.pageSize) {
                break;
            }
            boolean inCity = query.city == null || query.city.isEmpty() || place.city.contains(query.city);
            boolean matches = place.name.contains(query.keyword) || place.address.contains(query.keyword);
            if (inCity && matches) {
                if (skip > 0) {
                    skip--;
                } else {
                    found.add(place.toPoiItem());
                }
            }
        }
        return found;
    }
}
