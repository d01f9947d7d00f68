/*
 * Decides whether a vehicle start really meant leaving the spot, using the location fixes gathered
 * while in this state. Every fix after the first adds one distance and one speed sample, so the
 * two lists always have the same length. onStart then trims and aggregates the samples and either
 * confirms vacating or returns to IDLE. changeState calls reset, which clears the samples on each
 * entry and exit.
 */
package io.predict;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import io.predict.sdk.detection.services.LocationCallback;
import io.predict.testapp.testapps.TestAppLog;

import java.util.ArrayList;
import java.util.Collections;

public class VacatedUnconfirmedState extends TransportState {

    private Location lastLocation = null;
    private ArrayList<Float> distances = new ArrayList<Float>();
    private ArrayList<Float> speeds = new ArrayList<Float>();

    @Override
    protected void reset() {
        super.reset();
        lastLocation = null;
        distances.clear();
        speeds.clear();
    }

    @Override
    public void onLocation(Context context, LocationCallback locationCallback, Location location, Handler handler, String message) {
        try {
            TrackingSession tracking = TrackingSession.getInstance();

            // The tracked current location is replaced only when its accuracy is zero or less, or
            // when the new fix is more accurate.
            if (tracking.getCurrentLocation().getAccuracy() <= 0 || location.getAccuracy() < tracking.getCurrentLocation().getAccuracy()) {
                tracking.setCurrentLocation(location);
            }

            // The first fix only sets the reference point, so n fixes give n-1 samples.
            if (lastLocation == null) {
                lastLocation = location;
            } else {
                distances.add(location.distanceTo(lastLocation));
                speeds.add(location.getSpeed());
                lastLocation = location;
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    @Override
    public void onStart(Context context) {

        // Fewer than five samples are too few to judge, so vacating is confirmed by default.
        if (distances.size() < 5) {
            TestAppLog.sendLog("CONSIDER VALID_VACATED: locations count < 5",
                    TestAppLog.LOGGING_DETAIL);
            confirmVacated(context);
            return;
        }

        // After sorting, removing the first and last elements drops the minimum and the maximum,
        // which leaves at least three values and keeps the division below away from zero.
        Collections.sort(distances);
        Collections.sort(speeds);

        // Drop the smallest and largest values
        distances.remove(0);
        distances.remove(distances.size() - 1);
        speeds.remove(0);
        speeds.remove(speeds.size() - 1);

        float totalDistanceChanges = 0;
        float avgSpeed = 0;

        for (Float dist : distances) {
            totalDistanceChanges += dist;
        }

        for (Float speed : speeds) {
            avgSpeed += speed;
        }

        // Example: the speeds 0.2, 0.5, 0.8, 1.5 and 3.0 are trimmed to 0.5, 0.8 and 1.5, giving
        // an average of about 0.93, which is not above 1.
        avgSpeed = avgSpeed / speeds.size();

        String message = "VACATED_DECISION_PARAMS: TOTAL_DISTANCE_CHANGES = " + totalDistanceChanges +
                ", AVG_SPEED = " + avgSpeed + ", LOCATIONS_COUNT = " + distances.size();
        TestAppLog.sendLog(message, TestAppLog.LOGGING_DETAIL);
        DebugLog.log(message);

        // Speeds are in metres per second and distances in metres. Example: the distances 5, 10,
        // 12, 20 and 100 are trimmed to a total of 42, and with the speeds above this takes the
        // cancel branch.
        if (avgSpeed > 1.0f) {
            confirmVacated(context);
        } else if (totalDistanceChanges > 50) {
            confirmVacated(context);
        } else {

            TestAppLog.sendLog("VACATED_CANCELLED: avgSpeed !> 1 & totalDistanceChanges !> 50", TestAppLog.LOGGING_DETAIL);
            DebugLog.log("VACATED_CANCELLED: avgSpeed !> 1 & totalDistanceChanges !> 50");

            // Passing true has no effect here, because only VACATED_CONFIRMED starts a session.
            // The change also resets this state's samples.
            ActivityStateMachine.getInstance().changeState(context, ActivityStateMachine.STATE_IDLE, true);
            SdkController.cancelVacated(context);
        }

    }

    @Override
    public String getName() {
        return "VACATED_UNCONFIRMED";
    }
}
