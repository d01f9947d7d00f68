/*
 * Holds the result of a registration lookup: model, mass, power and consumption as text, plus the
 * three argus indexes as text. The type, engine and gearbox labels are held alongside and are set
 * through their setters.
 */
package fr.galmezo.objects;

/**
 * Vehicle found from its registration number. The server gives argus indexes as text; type,
 * engine and gearbox labels are filled in from the local argus database.
 */
public class ImmatVehicle {
    private String model;
    private String typeIndex;
    private String carEngineIndex;
    private String carGearboxIndex;
    private String carMass;
    private String carPower;
    private String carConsumption;
    /**
     * Labels for the three indexes, read back by the getters.
     */
    private String type;
    private String engine;
    private String gearBox;

    /**
     * Integer.parseInt turns text such as "3" into 3 and throws NumberFormatException when the
     * text is null or not a whole number.
     */
    public int gettypeIndexInt() {
        return Integer.parseInt(typeIndex);
    }

    public int getcarEngineIndexInt() {
        return Integer.parseInt(carEngineIndex);
    }

    public int getcarGearboxIndexInt() {
        return Integer.parseInt(carGearboxIndex);
    }

    public String getModel() {
        return model;
    }

    public String getCarMass() {
        return carMass;
    }

    public String getCarPower() {
        return carPower;
    }

    public String getCarConsumption() {
        return carConsumption;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getGearBox() {
        return gearBox;
    }

    public void setGearBox(String gearBox) {
        this.gearBox = gearBox;
    }
}
