/*
 * The base class for the trip states. It gives no-op defaults for activity, start and reset
 * events, and shared completion logic for location fixes. It also holds helpers that end or
 * request location tracking and confirm a vacated event through the singleton state machine.
 * Subclasses override only the events they react to.
 */
package io.predict;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import io.predict.sdk.detection.services.LocationCallback;
import io.predict.sdk.detection.services.PIOLocationService;

abstract class TransportState {

    /**
     * Activity confidences must be strictly greater than this value to count as high confidence.
     */
    public static final int MIN_CONFIDENCE = 59;

    public void onActivity(ActivityStateMachine stateMachine, Context context, DetectedActivity activity) {
    }

    public void onLocation(Context context, LocationCallback locationCallback, Location location,
                           Handler endPointTimerHandler, String additionalInfo) {

        // Completion needs a fix more accurate than 15 m and a request that is not tagged
        // "SEARCH". additionalInfo must not be null. Completing also clears all pending callbacks
        // on the handler, which stops any endpoint timer.
        if ((location.getAccuracy() < 15)&&(!additionalInfo.equals("SEARCH"))) {

            // Remove pending callbacks from handler
            endPointTimerHandler.removeCallbacksAndMessages(null);
            locationCallback.complete();
        }

    }

    public void onStart(Context context) {
    }

    public String getName() {
        return null;
    }

    /**
     * With a search on, ENDING_POINT stores the service's last location and stops the service. Any
     * other combination asks for a new fix tagged with endPointName, which comes back as
     * additionalInfo in onLocation.
     */
    public void stopTracking(Context context, String endPointName) {
        TrackingSession tracking = TrackingSession.getInstance();
        tracking.setLocationReceived(false);
        DebugLog.log("Get Location " + endPointName + " isSearchOn " + SdkController.isSearchOn(context));

        if (SdkController.isSearchOn(context) && endPointName.equals("ENDING_POINT")) {
            tracking.setLastLocation(PIOLocationService.getLastLocation());
            PIOLocationService.stop(context);
        } else {
            PIOLocationService.requestLocation(context, endPointName);
        }
    }

    /**
     * The last activity entry is stored every time. The state change and the event happen only
     * when vacated detection is enabled. The change goes through getInstance, so it acts on the
     * current shared instance and starts a new session.
     */
    protected void confirmVacated(Context context) {
        AppSettings setting = AppSettings.getInstance(context);
        TrackingSession tracking = TrackingSession.getInstance();
        boolean isServerTransportModeEnabled = AppSettings.getInstance(context).getBoolean("server_transport_mode_prediction_enabled", false);

        tracking.setLastActivityEntry(ActivityHistory.getLastEntry(context));

        if (setting.isVacatedDetectionEnabled()) {
            ActivityStateMachine.getInstance().changeState(context, ActivityStateMachine.STATE_VACATED_CONFIRMED, true);

            if (isServerTransportModeEnabled && DeviceState.isOnline(context)) {
                SdkController.sendEvent(context, TripEvent.EventType.VACATED);
            }
        }
    }

    protected void reset(){}
}
