package io.predict.sdk.detection.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import io.predict.ActivityStateMachine;
import io.predict.AppSettings;
import io.predict.DebugLog;
import io.predict.LocationCollector;
import io.predict.SearchTracker;
import io.predict.TrackingSession;

/**
 * One location request at a time, named after the end point it waits for (STARTING_POINT,
 * ENDING_POINT, SEARCH): GPS fixes every second in high precision, every 10 s in low, each
 * handed to the {@link ActivityStateMachine}, until a state completes it, {@link #stop} is
 * called or the end point timer runs out.
 */
public class PIOLocationService implements LocationListener, LocationCallback {

    public static final long END_POINT_TIMEOUT = 120000L;

    /** True while a request runs. */
    public static boolean active = false;

    private static Location lastLocation;
    private static PIOLocationService current;

    private final Context context;
    private final String endPointName;
    private final Handler endPointTimerHandler = new Handler(Looper.getMainLooper());

    private PIOLocationService(Context context, String endPointName) {
        this.context = context;
        this.endPointName = endPointName;
    }

    /** Replaces any running request; a SEARCH request counts as one more search in the SearchTracker. */
    public static synchronized void requestLocation(Context context, String endPointName) {
        stop(context);
        final PIOLocationService request = new PIOLocationService(context.getApplicationContext(), endPointName);
        if ("SEARCH".equals(endPointName)) {
            SearchTracker.getInstance().onSearch(System.currentTimeMillis());
        }
        long interval = AppSettings.getInstance(context).isHighPrecision() ? 1000L : 10000L;
        locationManager(request.context).requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, request,
                Looper.getMainLooper());
        request.endPointTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("END_POINT_TIMEOUT " + request.endPointName + " location received "
                        + TrackingSession.getInstance().isLocationReceived());
                request.complete();
            }
        }, END_POINT_TIMEOUT);
        current = request;
        active = true;
    }

    public static synchronized void stop(Context context) {
        if (current != null) {
            current.endPointTimerHandler.removeCallbacksAndMessages(null);
            locationManager(current.context).removeUpdates(current);
            current = null;
        }
        active = false;
    }

    /** The newest fix of any request, or null before the first. */
    public static Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        LocationCollector.getInstance().collect(location);
        TrackingSession.getInstance().setLocationReceived(true);
        ActivityStateMachine.getInstance().onLocation(context, this, location, endPointTimerHandler, endPointName);
    }

    /** Ends this request, unless another one has replaced it already. */
    @Override
    public void complete() {
        synchronized (PIOLocationService.class) {
            if (current == this) {
                stop(context);
            }
        }
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
