/*
 * The resting state, which waits for a vehicle activity that signals the user may have left a
 * parking spot. On IN_VEHICLE it closes the running session, rebuilds the location clusters from
 * the activity history and picks the next state. That state is VACATED_UNCONFIRMED when local
 * vacated detection runs, or when server prediction is enabled and the device is online. Otherwise
 * it is VACATED_CONFIRMED. Location fixes update the tracked current location, and start events go
 * straight to vacated confirmation.
 */
package io.predict;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import io.predict.sdk.detection.services.LocationCallback;
import io.predict.sdk.detection.services.PIOLocationService;
import io.predict.testapp.testapps.TestAppLog;

import java.util.ArrayList;
import java.util.Queue;

public class IdleState extends TransportState {

    @Override
    public void onActivity(ActivityStateMachine stateMachine, Context context, DetectedActivity activity) {

        TrackingSession tracking = TrackingSession.getInstance();
        AppSettings setting = AppSettings.getInstance(context);
        // Server transport-mode prediction defaults to off when the setting is absent.
        boolean isServerTMEnabled = AppSettings.getInstance(context).getBoolean("server_transport_mode_prediction_enabled", false);

        if (activity.getType() == DetectedActivity.IN_VEHICLE) {
            SessionManager.getInstance().closeSession();
            tracking.resetSession();
            tracking.setInVehicle(true);

            if (setting.isAlarmEnabled()) {
                AlarmHelper.cancelVehicleAlarm(context);
            }

            updateActivityGroups(context);

            int newState;
            if (setting.isVacatedDetectionEnabled()) {
                TestAppLog.sendLog("VACATED_DETECTED_BY_ACTIVITY_RECOGNITION.",
                    TestAppLog.LOGGING_ACTIVITY_RECOGNITION);
                // Asks for a fix tagged STARTING_POINT. Because it is not "SEARCH", an accurate
                // fix completes the location callback in the base onLocation.
                stopTracking(context, "STARTING_POINT");

                // The vacated time is set 40 seconds in the past, to before the vehicle activity
                // was reported.
                tracking.setVacatedTime(System.currentTimeMillis() - (40 * 1000));
                LocationCollector.getInstance().reset();

                newState = ActivityStateMachine.STATE_VACATED_UNCONFIRMED;
            } else if (isServerTMEnabled && DeviceState.isOnline(context)) {
                SdkController.sendEvent(context, TripEvent.EventType.VACATED);
                newState = ActivityStateMachine.STATE_VACATED_UNCONFIRMED;
            } else {
                newState = ActivityStateMachine.STATE_VACATED_CONFIRMED;
            }
            // When vacated confirmation is skipped, this overrides whichever state was picked
            // above. It always passes true, so entering VACATED_CONFIRMED starts a new session.
            stateMachine.changeState(context, AppSettings.getInstance(context).isVacatedConfirmationSkipped() ?
                    ActivityStateMachine.STATE_VACATED_CONFIRMED : newState, true);
        } else if (System.currentTimeMillis()-tracking.getLastActivityTime() > 120*1000) {
            if (!setting.isVacatedDetectionEnabled()) {
                PIOLocationService.stop(context);
                SdkController.sendStatus(context, "Activity Could not be Identified");
            }
        }
    }

    @Override
    public String getName() {
        return "IDLE";
    }

    @Override
    public void onLocation(Context context, LocationCallback locationCallback, Location location, Handler handler, String message) {
        try {
            TrackingSession tracking = TrackingSession.getInstance();
            tracking.setCurrentLocation(location);

            // Runs after the current location is stored. An exception anywhere in this block,
            // including the base completion logic, is logged and not passed on.
            super.onLocation(context, locationCallback, location, handler, message);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void updateActivityGroups(Context context){
        // The clusters are refreshed only when an SDK instance exists for this context; otherwise
        // the clusters stored earlier are left as they are.
        if (PredictIO.getInstance(context)!=null){
            Queue<ActivityRecord> activityRecords = ActivityHistory.getInstance(context).getRecords();
            ArrayList<LocationCluster> activityGroups = ActivityGrouper.groupActivities(activityRecords);
            TrackingSession.getInstance().setLocationClusters(activityGroups);
        }
    }

    @Override
    public void onStart(Context context) {
        confirmVacated(context);
    }
}
