package io.predict;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * What the states know of the current trip: the vacated time, the best fix at the start, the
 * last fix at the end, the last parking record, the activity flags and clusters. One instance for
 * the process; resetSession clears it for a new trip.
 */
public class TrackingSession {

    private static TrackingSession instance;

    private long lastActivityTime = System.currentTimeMillis();
    private boolean inVehicle;
    private long vacatedTime;
    private Location currentLocation;
    private Location lastLocation;
    private boolean locationReceived;
    private ActivityRecord lastActivityEntry;
    private ArrayList<LocationCluster> locationClusters;
    private boolean onFootHighConfidence;
    private boolean tentativeParkedDetected;

    private TrackingSession() {
        resetSession();
    }

    public static synchronized TrackingSession getInstance() {
        if (instance == null) {
            instance = new TrackingSession();
        }
        return instance;
    }

    /**
     * Keeps the time of the last activity that was identified (neither UNKNOWN nor TILTING), which
     * IdleState compares with now.
     */
    public static void recordActivityType(Context context, int type) {
        if (type != DetectedActivity.UNKNOWN && type != DetectedActivity.TILTING) {
            getInstance().lastActivityTime = System.currentTimeMillis();
        }
    }

    /**
     * Starts a blank trip: vacated now, the current location an empty fix (accuracy 0, which
     * VacatedUnconfirmedState counts as none), no last location, flags off.
     */
    public void resetSession() {
        inVehicle = false;
        vacatedTime = System.currentTimeMillis();
        currentLocation = new Location("none");
        lastLocation = null;
        locationReceived = false;
        lastActivityEntry = null;
        locationClusters = new ArrayList<LocationCluster>();
        onFootHighConfidence = false;
        tentativeParkedDetected = false;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public boolean isInVehicle() {
        return inVehicle;
    }

    public void setInVehicle(boolean inVehicle) {
        this.inVehicle = inVehicle;
    }

    public long getVacatedTime() {
        return vacatedTime;
    }

    public void setVacatedTime(long vacatedTime) {
        this.vacatedTime = vacatedTime;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public boolean hasLastLocation() {
        return lastLocation != null;
    }

    public boolean isLocationReceived() {
        return locationReceived;
    }

    public void setLocationReceived(boolean locationReceived) {
        this.locationReceived = locationReceived;
    }

    public ActivityRecord getLastActivityEntry() {
        return lastActivityEntry;
    }

    public void setLastActivityEntry(ActivityRecord lastActivityEntry) {
        this.lastActivityEntry = lastActivityEntry;
    }

    public void setLocationClusters(ArrayList<LocationCluster> locationClusters) {
        this.locationClusters = locationClusters;
    }

    public boolean isOnFootHighConfidence() {
        return onFootHighConfidence;
    }

    public void setOnFootHighConfidence(boolean onFootHighConfidence) {
        this.onFootHighConfidence = onFootHighConfidence;
    }

    public boolean isTentativeParkedDetected() {
        return tentativeParkedDetected;
    }

    public void setTentativeParkedDetected(boolean tentativeParkedDetected) {
        this.tentativeParkedDetected = tentativeParkedDetected;
    }
}
