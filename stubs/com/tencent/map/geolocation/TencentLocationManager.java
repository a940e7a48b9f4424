// Stand-in for the Tencent location SDK's manager (the SDK needs its servers and a key): it answers each
// request once from Android's last known fix, with the address that Android's Geocoder gives for it.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class TencentLocationManager {

    private static final int ERROR_NO_FIX = 404;

    private static TencentLocationManager s_instance;

    private final Context mContext;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.myLooper());

    private TencentLocationManager(Context context) {
        mContext = context;
        mGeocoder = new Geocoder(context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (s_instance == null || s_instance.mContext != app) {
            s_instance = new TencentLocationManager(app);
        }
        return s_instance;
    }

    /** Answers once, on the caller's looper; the answer is made when it is delivered. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        mHandler.postAtTime(() -> {
            Location fix = lastKnownLocation();
            if (fix == null) {
                listener.onLocationChanged(null, ERROR_NO_FIX, "no last known location");
            } else {
                listener.onLocationChanged(new TencentLocation(fix.getLatitude(), fix.getLongitude(),
                        addressOf(fix)), TencentLocation.ERROR_OK, "OK");
            }
        }, listener, SystemClock.uptimeMillis());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        mHandler.removeCallbacksAndMessages(listener);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private String addressOf(Location fix) {
        try {
            for (Address address : mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1)) {
                if (address.getMaxAddressLineIndex() >= 0) {
                    return address.getAddressLine(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
