// Stand-in for the AMap search SDK's place (the SDK needs AMap's servers and a key): title, address and point.
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint mPoint;
    private final String mTitle;
    private final String mSnippet;

    public PoiItem(LatLonPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
