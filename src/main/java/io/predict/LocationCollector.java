package io.predict;

import android.location.Location;

/**
 * Keeps the newest fix of the current trip; reset when a vehicle is detected. The arrival falls
 * back on it when the end point has no fix of its own.
 */
public class LocationCollector {

    private static LocationCollector instance;

    private Location lastLocation;

    public static synchronized LocationCollector getInstance() {
        if (instance == null) {
            instance = new LocationCollector();
        }
        return instance;
    }

    public void collect(Location location) {
        lastLocation = location;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void reset() {
        lastLocation = null;
    }
}
