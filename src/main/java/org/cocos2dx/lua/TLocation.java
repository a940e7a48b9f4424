/*
 * Keeps the device position from the Tencent location SDK in static fields and hands it out as a
 * lat,lon,address string. initLocation creates the manager and one listener and requests an
 * update. Each callback stores a successful fix and unregisters the listener, so each request
 * yields at most one update. getLocation posts a message whose handler requests a fresh update,
 * then returns at once with the values already stored, so callers see the fix from an earlier
 * request.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.Locale;

public class TLocation implements TencentLocationListener {

   /**
    * Message 0 registers the shared listener again, which needs initLocation to have set
    * s_locationManager and s_listenerLocation first.
    */
   private static Handler s_locationHandler = new Handler()
    {
	@Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0:{
                    TencentLocationRequest request = TencentLocationRequest.create();
									
		    int error = s_locationManager.requestLocationUpdates(request, s_listenerLocation);
		    Log.v("java", String.format("tencent location listen error code:%d", error));
		}
		default:
		    break;
	    }
            super.handleMessage(msg);
	}
    };

    /**
     * volatile makes the writes from onLocationChanged visible to getLocation on any thread;
     * before any fix the fields read 0.0, 0.0 and 未知.
     */
    private static volatile double s_lon = 0.0;
    private static volatile double s_lat = 0.0;
    private static volatile String s_addr = "未知";
    
    private static TLocation s_listenerLocation = null;
    
    private static TencentLocationManager s_locationManager;

    public static String getLocation()
    {
	Message msg = new Message();
	msg.what = 0;
	s_locationHandler.sendMessage(msg);
        // Locale.US keeps '.' as the decimal mark so the commas split cleanly, and %f prints six
        // decimals, for example 0.000000,0.000000,未知 before the first fix.
        return String.format(Locale.US, "%f,%f,%s",s_lat,s_lon,s_addr);
    }
    

    public static void initLocation(Context cxt)
    {
	s_listenerLocation = new TLocation();

        TencentLocationRequest request = TencentLocationRequest.create();
	
	s_locationManager = TencentLocationManager.getInstance(cxt);
        int error = s_locationManager.requestLocationUpdates(request, s_listenerLocation);
        Log.v("java", String.format("tencent location listen error code:%d", error));
    }

    public void	onLocationChanged(TencentLocation location, int error, String reason){
        // A failed fix keeps the old values; the listener is removed in either case.
        if (error == TencentLocation.ERROR_OK) {
            s_lat = location.getLatitude();
            s_lon = location.getLongitude();
	    s_addr = location.getAddress();
        }
        s_locationManager.removeUpdates(s_listenerLocation);
    }
    public void onStatusUpdate(String name, int status, String desc){
	
    }
}
