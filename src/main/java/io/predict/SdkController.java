package io.predict;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import io.predict.sdk.detection.services.PIOLocationService;
import io.predict.sdk.detection.services.PIOMainService;
import io.predict.testapp.testapps.TestAppLog;

/**
 * Starts and stops the SDK's services, keeps its settings in {@link AppSettings} and passes the
 * state machine's outcomes on.
 */
public class SdkController {

    /** 1 once started, 0 once stopped (or never started). */
    public static int getActivationState(Context context) {
        return AppSettings.getInstance(context).getActivationState();
    }

    /** Saves the settings and the activation, then starts {@link PIOMainService}. */
    public static void start(Context context, boolean highPrecision, boolean searchEnabled) {
        AppSettings settings = AppSettings.getInstance(context);
        settings.setHighPrecision(highPrecision);
        settings.setSearchEnabled(searchEnabled);
        settings.setActivationState(1);
        context.startService(new Intent(context, PIOMainService.class));
    }

    public static void stop(Context context) {
        AppSettings.getInstance(context).setActivationState(0);
        AlarmHelper.cancelAllAlarms(context);
        PIOLocationService.stop(context);
        context.stopService(new Intent(context, PIOMainService.class));
    }

    /** Restarts the main service when the app's process starts again. */
    public static void onAppCreate(Application application) {
        application.startService(new Intent(application, PIOMainService.class));
    }

    public static void setHighPrecision(Context context, boolean highPrecision) {
        AppSettings.getInstance(context).setHighPrecision(highPrecision);
    }

    public static void setSearchEnabled(Context context, boolean enabled) {
        AppSettings.getInstance(context).setSearchEnabled(enabled);
    }

    public static boolean isSearchOn(Context context) {
        return AppSettings.getInstance(context).isSearchEnabled();
    }

    /** No prediction server is reachable from the SDK here, so the event goes to the logs. */
    public static void sendEvent(Context context, TripEvent.EventType type) {
        sendStatus(context, new TripEvent(type, System.currentTimeMillis(),
                TrackingSession.getInstance().getCurrentLocation()).toString());
    }

    public static void sendStatus(Context context, String status) {
        DebugLog.log(status);
        TestAppLog.sendLog(status, TestAppLog.LOGGING_BASE);
    }

    /** The vacated spot was not left after all: the starting point request ends, the listener hears it. */
    public static void cancelVacated(Context context) {
        PIOLocationService.stop(context);
        PredictIOListener listener = getListener(context);
        if (listener != null) {
            listener.departureCanceled();
        }
    }

    public static void addGeofence(Context context, Location location, String tag) {
        GeofenceManager manager = new GeofenceManager(context);
        manager.createGeofence(location, tag);
        manager.connect();
    }

    /** Drops the current trip: alarms, location request, session and state machine start afresh. */
    public static void reset(Context context) {
        AlarmHelper.cancelAllAlarms(context);
        PIOLocationService.stop(context);
        SessionManager.getInstance().closeSession();
        TrackingSession.getInstance().resetSession();
        ActivityStateMachine.getInstance().reset();
    }

    /** The app's listener, or null when none is set. */
    static PredictIOListener getListener(Context context) {
        return PredictIO.getInstance(context.getApplicationContext()).getListener();
    }
}
