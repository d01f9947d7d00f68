/*
 * Gives the vehicle part of a trip's JSON body, with each key named after its field; it is
 * Serializable because the TripData holding it may be written to a file.
 */
package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Vehicle as sent with a trip: argus indexes and figures as text.
 */
public class VehicleServer implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every figure is text, including the indexes, so the caller converts its numbers to strings
     * before setting them; fields left unset stay null.
     */
    @Expose
    private String carTypeIndex;
    @Expose
    private String carGearboxIndex;
    @Expose
    private String carEngineIndex;
    @Expose
    private String carMass;
    @Expose
    private String carConsumption;
    @Expose
    private String carPower;

    public void setCarTypeIndex(String carTypeIndex) {
        this.carTypeIndex = carTypeIndex;
    }

    public void setCarGearboxIndex(String carGearboxIndex) {
        this.carGearboxIndex = carGearboxIndex;
    }

    public void setCarEngineIndex(String carEngineIndex) {
        this.carEngineIndex = carEngineIndex;
    }

    public void setCarMass(String carMass) {
        this.carMass = carMass;
    }

    public String getCarConsumption() {
        return carConsumption;
    }

    public void setCarConsumption(String carConsumption) {
        this.carConsumption = carConsumption;
    }

    public void setCarPower(String carPower) {
        this.carPower = carPower;
    }
}
