package fr.galmezo.objects;

/**
 * Server answer to a registration number lookup.
 */
public class ImmatResponse {
    private ImmatVehicle vehicle;

    public ImmatVehicle getVehicle() {
        return vehicle;
    }
}
