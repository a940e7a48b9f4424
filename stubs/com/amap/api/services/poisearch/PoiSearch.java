// Stand-in for the AMap POI keyword search (the SDK needs AMap's servers and a key): it searches a small
// table of real places for the keyword in their title or address, and answers on the caller's looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    private static final PoiItem[] PLACES = {
        new PoiItem(new LatLonPoint(39.903182, 116.397755), "天安门广场", "北京市东城区东长安街"),
        new PoiItem(new LatLonPoint(31.239703, 121.499718), "东方明珠广播电视塔", "上海市浦东新区世纪大道1号"),
        new PoiItem(new LatLonPoint(23.106414, 113.324553), "广州塔", "广州市海珠区阅江西路222号"),
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {

        private final String mQuery;

        public Query(String query, String ctgr) {
            mQuery = query;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        for (PoiItem place : PLACES) {
            if (place.getTitle().contains(mQuery.mQuery) || place.getSnippet().contains(mQuery.mQuery)) {
                pois.add(place);
            }
        }
        OnPoiSearchListener listener = mListener;
        new Handler(Looper.myLooper()).post(() -> listener.onPoiSearched(new PoiResult(pois), 1000));
    }
}
