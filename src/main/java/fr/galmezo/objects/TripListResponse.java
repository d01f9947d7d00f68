package fr.galmezo.objects;

import java.util.ArrayList;

/**
 * Server answer to the trip list request: status ("true" when found) and the driver's trips.
 */
public class TripListResponse {
    private String status;
    private ArrayList<TripData> trajets;

    public String getStatus() {
        return status;
    }

    public ArrayList<TripData> getTrajets() {
        return trajets;
    }
}
