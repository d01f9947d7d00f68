/*
 * Handles the time after the user seems to have left the vehicle, until a parked alarm confirms
 * parking. A new IN_VEHICLE activity cancels the pending alarms and sends the machine back to
 * VACATED_CONFIRMED without starting a new session. ON_FOOT activity and accurate location fixes
 * re-arm the parked alarm, which only this state's own flags and the shared TrackingSession
 * control.
 */
package io.predict;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import io.predict.sdk.detection.services.LocationCallback;
import io.predict.sdk.detection.services.PIOLocationService;
import io.predict.testapp.testapps.TestAppLog;

public class ParkedUnconfirmedState extends TransportState{

    @Override
    public void onActivity(ActivityStateMachine stateMachine, Context context, DetectedActivity activity) {

        TrackingSession tracking = TrackingSession.getInstance();

        if (activity.getType() == DetectedActivity.IN_VEHICLE) {
            if (AppSettings.getInstance(context).isAlarmEnabled()) {
                AlarmHelper.cancelVehicleAlarm(context);
            }
            // Runs even when vehicle alarms are disabled, so every pending alarm is cancelled
            // before driving resumes.
            AlarmHelper.cancelAllAlarms(context);

            DebugLog.log("VEHICLE_STARTED_AGAIN isSearchOn " + SdkController.isSearchOn(context) +
                    " ParktagLocationManager active " + PIOLocationService.active);
            // Tracking is stopped with the "SEARCH" tag only when a search is on and the location
            // service is not already active.
            if (SdkController.isSearchOn(context) && !PIOLocationService.active) {
                stopTracking(context, "SEARCH");
            }

            tracking.setOnFootHighConfidence(false);
            stateMachine.changeState(context, ActivityStateMachine.STATE_VACATED_CONFIRMED, false);

        } else if (activity.getType() == DetectedActivity.ON_FOOT) {
            // Only confidence above 59 sets the high-confidence flag. A lower score leaves an
            // earlier true value as it is.
            if (activity.getConfidence() > MIN_CONFIDENCE) {
                tracking.setOnFootHighConfidence(true);
            }

            // While no tentative parked event is recorded, each ON_FOOT report restarts the
            // one-minute parked alarm rather than adding a second one.
            if (!tracking.isTentativeParkedDetected()) {
                AlarmHelper.cancelParkedAlarm(context);
                AlarmHelper.cancelStillAlarm(context);
                AlarmHelper.scheduleParkedAlarm(context, 60000L, false);
                TestAppLog.sendLog("TENTATIVE_PARKED_DETECTED_DEVICE_STILL_THAN_USER_ON_FOOT.",
                        TestAppLog.LOGGING_ACTIVITY_RECOGNITION);
            }
        }
    }

    @Override
    public void onLocation(Context context, LocationCallback locationCallback, Location location, Handler handler, String message) {
        try {
            TrackingSession tracking = TrackingSession.getInstance();
            tracking.setLastLocation(PIOLocationService.getLastLocation());
            // Requires both an earlier high-confidence on-foot report and a last location from the
            // location service.
            if (tracking.isOnFootHighConfidence() && tracking.hasLastLocation()) {
                if (tracking.getLastLocation().getAccuracy() < 15) {
                    AlarmHelper.cancelParkedAlarm(context);
                    AlarmHelper.cancelStillAlarm(context);
                    // A fix more accurate than 15 m with the user clearly on foot replaces the
                    // one-minute alarm with one that fires after a 1 ms delay.
                    AlarmHelper.scheduleParkedAlarm(context, 1, false);

                    DebugLog.log("STATE_PARKED_UNCONFIRMED User on foot OnFootHighConfidence="
                            + String.valueOf(tracking.isOnFootHighConfidence()));
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Sits outside the try block, so an exception in the base completion logic reaches the
        // caller instead of being logged.
        super.onLocation(context, locationCallback, location, handler, message);
    }

    @Override
    public String getName() {
        return "PARKED_UNCONFIRMED";
    }
}
