// Stand-in for the Tencent location SDK's fix (the SDK needs its servers and a key): a place and its address.
package com.tencent.map.geolocation;

public class TencentLocation {

    public static final int ERROR_OK = 0;

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddress;

    TencentLocation(double latitude, double longitude, String address) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }
}
