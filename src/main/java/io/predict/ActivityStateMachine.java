/*
 * A singleton state machine that tracks a trip from idle, through vacating, to parking. Activity,
 * location and start events go to whichever TransportState is current. The states share the
 * TrackingSession, SessionManager and alarm singletons, and move the machine on by calling
 * changeState.
 */
package io.predict;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import io.predict.sdk.detection.services.LocationCallback;

public class ActivityStateMachine {
    /**
     * These constants are also indexes into the states array, so their values must match the order
     * of that array.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_VACATED_UNCONFIRMED = 1;
    public static final int STATE_VACATED_CONFIRMED = 2;
    public static final int STATE_PARKED_UNCONFIRMED = 3;

    private TransportState[] states = {
            new IdleState(), new VacatedUnconfirmedState(), new VacatedConfirmedState(),
            new ParkedUnconfirmedState()
    };

    private int currentState;

    private static ActivityStateMachine instance;

    public static synchronized ActivityStateMachine getInstance() {
        if (instance == null) {
            instance = new ActivityStateMachine();
        }
        return instance;
    }

    ActivityStateMachine() {
        this.currentState = STATE_IDLE;
    }

    /**
     * Only the shared instance is replaced with a fresh one in STATE_IDLE. This object and anyone
     * holding a reference to it keep their current state.
     */
    public void reset() {
        instance = new ActivityStateMachine();
    }

    /**
     * Both the old and the new state are reset, so a state re-entered later starts with its
     * collected data cleared. A session starts only when the target is VACATED_CONFIRMED and
     * newVacatedSession is true; for any other target the flag has no effect.
     */
    public void changeState(Context context, int newState, boolean newVacatedSession) {

        DeviceState.log("<<<>>> state changed to " + states[newState].getName());
        states[currentState].reset();

        if (newState == STATE_VACATED_CONFIRMED && newVacatedSession) {

            // Start a new session when a new vacated session begins
            SessionManager.getInstance().startSession(context);
        }
        this.currentState = newState;
        states[currentState].reset();

    }

    public void onActivity(Context context, DetectedActivity activity) {
        // The activity type is recorded before dispatch, so it is logged whatever the current
        // state does with the event.
        TrackingSession.recordActivityType(context, activity.getType());
        states[currentState].onActivity(this, context, activity);
    }

    public void onLocation(Context context, LocationCallback locationCallback, Location location,
                           Handler endPointTimerHandler, String additionalInfo) {
        states[currentState].onLocation(context, locationCallback, location, endPointTimerHandler, additionalInfo);
    }

    public void onStart(Context context) {
        states[currentState].onStart(context);
    }

    public String getStateName() {
        return states[currentState].getName();
    }

}
