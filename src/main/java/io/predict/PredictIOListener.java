package io.predict;

import android.location.Location;

/**
 * PredictIO keeps the implementation in a static field, so setListener replaces any earlier one
 * for the whole process.
 */
public interface PredictIOListener {
    /**
     * Gets called when user departs from a location and records the latest known location of
     * departure.
     *
     * @param predictedSegment which contains the information for departure segment
     */
    public void departed(PIOTripSegment predictedSegment);


    /**
     * Gets called when the last departure is evaluated and found to be fake. So after this call,
     * consider the last onDeparture call as fake.
     */
    public void departureCanceled();

    /**
     * Gets called after {@link #departed(PIOTripSegment)} when user continues to drive.
     * If user stops somewhere inside the search area, this method is called with location of stop.(lat,lng)
     * So we suspect user needs a parking space.
     *
     * @param location last known location of user with @{@link Location}
     */
    public void searchingInPerimeter(Location location);

    /**
     * Gets called after receiving one or more {@link #searchingInPerimeter(Location)} calls when
     * user restarts driving. The argument in onArrivalSuspected contains
     * arrival time and arrival location across all searchingInPerimeter calls.
     * Now we are pretty confident that user need a parking space. So application can start
     * searching for the parking space.
     *
     * @param predictedSegment which contains the information for arrival segment
     */
    public void arrivalSuspected(PIOTripSegment predictedSegment);

    /**
     * Gets called after receiving a {@link #arrivalSuspected(PIOTripSegment)} call when
     * user stops inside the destination area and turns off the engine
     * This happens when we find that user is pretty much staying in the current location and the
     * possibility of further trips around existing spot is negligible.
     *
     * @param predictedSegment which contains the information for arrival segment
     */
    public void arrived(PIOTripSegment predictedSegment);

    /**
     * Gets called on each location change. Calls to this method are less frequent than LocationManager's
     * onLocationUpdated calls to conserve battery.
     *
     * @param location last known location of user
     */
    public void didUpdateLocation(Location location);

    /**
     * Gets called on when transportation mode is changed to driving. This is the point where
     * driving feature calling starts.
     *
     * @param predictedSegment which contains the information for traveling segment
     *
     */
    public void transportationMode(PIOTripSegment predictedSegment);
}
