package io.predict;

import android.content.Context;
import android.location.Location;

import io.predict.sdk.detection.services.PIOLocationService;
import io.predict.testapp.parkybot.PBRecorder;

import java.util.Date;
import java.util.UUID;

/**
 * One trip from its departure to its arrival: a new session is told to the listener as departed,
 * the confirmed parking as arrived, with the same UUID and departure.
 */
public class SessionManager {

    private static SessionManager instance;

    private String uuid;
    private Date departureTime;
    private Location departureLocation;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Departure at the vacated time, from the best fix of the start, or else from the last parking
     * place.
     */
    public void startSession(Context context) {
        TrackingSession tracking = TrackingSession.getInstance();
        uuid = UUID.randomUUID().toString();
        departureTime = new Date(tracking.getVacatedTime());
        departureLocation = tracking.getCurrentLocation();
        if (departureLocation.getAccuracy() <= 0) {
            departureLocation = tracking.getLastActivityEntry() != null ? tracking.getLastActivityEntry().getLocation() : null;
        }
        DebugLog.log("SESSION_STARTED " + uuid);
        PredictIOListener listener = SdkController.getListener(context);
        if (listener != null) {
            listener.departed(new PIOTripSegment(uuid, departureTime, departureLocation, null, null, mode(tracking)));
        }
    }

    public void closeSession() {
        uuid = null;
        departureTime = null;
        departureLocation = null;
    }

    /**
     * The parking is confirmed: arrival now, at the end point's fix (or the trip's last one); the
     * place joins the history, the listener hears arrived, the recorder gets its metrics, and the
     * machine goes back to IDLE.
     */
    void confirmParking(Context context) {
        TrackingSession tracking = TrackingSession.getInstance();
        Location arrival = tracking.hasLastLocation() ? tracking.getLastLocation() : LocationCollector.getInstance().getLastLocation();
        long now = System.currentTimeMillis();
        if (arrival != null) {
            ActivityHistory.getInstance(context).addRecord(new ActivityRecord(arrival.getLatitude(), arrival.getLongitude(), now));
        }
        PredictIOListener listener = SdkController.getListener(context);
        if (listener != null) {
            listener.arrived(new PIOTripSegment(uuid, departureTime, departureLocation, new Date(now), arrival, mode(tracking)));
        }
        PBRecorder.onSDKParkedEventOrFinishedRecording();

        AlarmHelper.cancelAllAlarms(context);
        PIOLocationService.stop(context);
        closeSession();
        ActivityStateMachine.getInstance().changeState(context, ActivityStateMachine.STATE_IDLE, false);
    }

    private static TransportationMode mode(TrackingSession tracking) {
        return tracking.isInVehicle() ? TransportationMode.CAR : TransportationMode.UNDETERMINED;
    }
}
