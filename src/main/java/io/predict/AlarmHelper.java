package io.predict;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The SDK's three alarms and their receiver. The vehicle alarm, set when a vehicle starts the
 * vacated check, reaches {@link ActivityStateMachine#onStart(Context)}; the parked alarm confirms
 * the parking; the still alarm, half way through a still wait, marks the park as tentatively
 * detected, after which on-foot readings no longer restart the parked alarm.
 */
public class AlarmHelper extends BroadcastReceiver {

    /** Delay of the vehicle alarm: how long the fixes of the start are collected. */
    public static final long VEHICLE_ALARM_DELAY = 60000L;

    private static final String ACTION_VEHICLE = "io.predict.ALARM_VEHICLE";
    private static final String ACTION_PARKED = "io.predict.ALARM_PARKED";
    private static final String ACTION_STILL = "io.predict.ALARM_STILL";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.log("ALARM " + action + " in state " + ActivityStateMachine.getInstance().getStateName());
        if (ACTION_VEHICLE.equals(action)) {
            ActivityStateMachine.getInstance().onStart(context);
        } else if (ACTION_PARKED.equals(action)) {
            SessionManager.getInstance().confirmParking(context);
        } else if (ACTION_STILL.equals(action)) {
            TrackingSession.getInstance().setTentativeParkedDetected(true);
        }
    }

    public static void scheduleVehicleAlarm(Context context) {
        schedule(context, ACTION_VEHICLE, VEHICLE_ALARM_DELAY);
    }

    /** The still alarm when still is true, else the parked alarm, delay in ms from now. */
    public static void scheduleParkedAlarm(Context context, long delay, boolean still) {
        schedule(context, still ? ACTION_STILL : ACTION_PARKED, delay);
    }

    public static void cancelVehicleAlarm(Context context) {
        cancel(context, ACTION_VEHICLE);
    }

    public static void cancelParkedAlarm(Context context) {
        cancel(context, ACTION_PARKED);
    }

    public static void cancelStillAlarm(Context context) {
        cancel(context, ACTION_STILL);
    }

    public static void cancelAllAlarms(Context context) {
        cancelVehicleAlarm(context);
        cancelParkedAlarm(context);
        cancelStillAlarm(context);
    }

    private static void schedule(Context context, String action, long delay) {
        alarmManager(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
                pendingIntent(context, action));
    }

    private static void cancel(Context context, String action) {
        alarmManager(context).cancel(pendingIntent(context, action));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context, String action) {
        Intent intent = new Intent(context, AlarmHelper.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
