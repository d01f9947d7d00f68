package fr.galmezo.objects;

/**
 * Server answer to a trip details request: status ("true" when found) and the details.
 */
public class TripDataResponse {
    private String status;
    private TripDetail data;

    public String getStatus() {
        return status;
    }

    public TripDetail getData() {
        return data;
    }
}
