/*
 * Waits, after vacating is confirmed, for signs that the user has parked. On an ON_FOOT or STILL
 * activity it ends location tracking as ENDING_POINT, arms tentative parked alarms and moves to
 * PARKED_UNCONFIRMED; every other activity type is ignored.
 */
package io.predict;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import io.predict.testapp.testapps.TestAppLog;

public class VacatedConfirmedState extends TransportState {

    @Override
    public void onActivity(ActivityStateMachine stateMachine, Context context, DetectedActivity activity) {
        boolean onFoot = DetectedActivity.ON_FOOT == activity.getType();
        boolean stillActivity = DetectedActivity.STILL == activity.getType();

        if (onFoot || stillActivity) {
            DebugLog.log((onFoot ? "Location Manager Stopped user on foot " : "User is still"));

            stopTracking(context, "ENDING_POINT");
            AlarmHelper.cancelStillAlarm(context);

            // Tentative parked timer: 1 minute when on foot, 8 minutes when still
            long timerDuration = onFoot ? 60000L : 480000L;

            TrackingSession tracking = TrackingSession.getInstance();
            // Only on-foot reports can set the high-confidence flag that ParkedUnconfirmedState
            // later checks.
            if (onFoot) {
                if (activity.getConfidence() > MIN_CONFIDENCE) {
                    tracking.setOnFootHighConfidence(true);
                }
            }

            // This branch is taken only for STILL. Besides the eight-minute alarm, it also
            // schedules a four-minute alarm with the flag set to true.
            if (timerDuration == 480000L) {
                AlarmHelper.scheduleParkedAlarm(context, 240000L, true);
            }

            AlarmHelper.scheduleParkedAlarm(context, timerDuration, false);

            TestAppLog.sendLog("TENTATIVE_PARKED_DETECTED_USER_"
                            + ((onFoot) ? "ON_FOOT." : "STILL."),
                    TestAppLog.LOGGING_ACTIVITY_RECOGNITION);

            // The flag passed here has no effect, because changeState starts a session only for
            // VACATED_CONFIRMED.
            stateMachine.changeState(context, ActivityStateMachine.STATE_PARKED_UNCONFIRMED, true);
        }
    }

    @Override
    public String getName() {
        return "VACATED_CONFIRMED";
    }
}
