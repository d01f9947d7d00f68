package io.predict;

import android.location.Location;

/**
 * An event of the trip sent by {@link SdkController#sendEvent}: its type, time and place.
 */
public class TripEvent {

    public enum EventType {
        VACATED
    }

    private final EventType type;
    private final long time;
    private final Location location;

    public TripEvent(EventType type, long time, Location location) {
        this.type = type;
        this.time = time;
        this.location = location;
    }

    @Override
    public String toString() {
        return "TripEvent{type=" + type + ", time=" + time + ", location=" + location + '}';
    }
}
