/*
 * Host stand-in (Robolectric shadow) for AMap's location client (location 5.3.1): the device's GPS
 * and AMap's location cloud. A run sets the device's fix with setFix. startLocation delivers one
 * fix (the app asks for one: purpose SignIn) to the listener on the main thread, named after the
 * place there (the nearest listed place within 200 m, HostPlaces) as the cloud names it; with no
 * fix set, the library's failure instead (error 14, too few satellites; at 0,0). stopLocation and
 * onDestroy drop a fix not yet delivered. Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    /** How far from the fix a listed place may be to name it. */
    private static final float PLACE_RADIUS = 200;

    private static double[] fix;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(location());
        }
    };

    /** Sets the device's GPS fix for the rest of the run. */
    public static void setFix(double latitude, double longitude) {
        fix = new double[]{latitude, longitude};
    }

    static void reset() {
        fix = null;
    }

    private static AMapLocation location() {
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
            location.setErrorInfo("no GPS fix");
            return location;
        }
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        location.setLatitude(fix[0]);
        location.setLongitude(fix[1]);
        List<HostPlaces.Place> here = HostPlaces.near(fix[0], fix[1], PLACE_RADIUS);
        if (!here.isEmpty()) {
            location.setPoiName(here.get(0).name);
            location.setAddress(here.get(0).address());
        }
        return location;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** The app's option (SignIn, high accuracy) asks for one fix, which is what startLocation gives. */
    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void startLocation() {
        main.post(deliver);
    }

    @Implementation
    protected void stopLocation() {
        main.removeCallbacks(deliver);
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
    }
}
