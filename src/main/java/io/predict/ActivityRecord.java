/*
 * Holds a parked position and its time as plain fields, which Gson reads and writes when
 * ActivityHistory stores its list as JSON. getLocation and distanceTo build Android Location
 * values from those fields on each call.
 */
package io.predict;

import android.location.Location;

/**
 * A place where the vehicle was parked, with the time the parking was confirmed.
 */
public class ActivityRecord {

    private double latitude;
    private double longitude;
    private long time;

    public ActivityRecord(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public Location getLocation() {
        // "history" is only the provider name; each call returns a new Location, so changing it
        // does not change the record.
        Location location = new Location("history");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /** Distance in meters. */
    public float distanceTo(ActivityRecord other) {
        float[] results = new float[1];
        // distanceBetween writes the distance into results[0], which is why a one-element array is
        // enough.
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results[0];
    }
}
