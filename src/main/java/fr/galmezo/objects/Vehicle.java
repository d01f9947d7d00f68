package fr.galmezo.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Driver's vehicle, kept in the local database (the table starts with the catalogue of
 * res/raw/vehicles_db.json). Type, engine and gearbox are argus labels; power, mass and
 * consumption are text in the user's units.
 */
@DatabaseTable(tableName = "vehicle")
public class Vehicle implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int ids;
    @DatabaseField
    private String name;
    @DatabaseField
    private String model;
    @DatabaseField
    private String type;
    @DatabaseField
    private String motorisation;
    @DatabaseField
    private String boiteVitesse;
    @DatabaseField
    private String puissance;
    @DatabaseField
    private String masse;
    @DatabaseField
    private String consommation;
    @DatabaseField
    private String picture;
    /** Position in the list shown for choosing, -1 outside it. */
    private int index = -1;

    public int getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMotorisation() {
        return motorisation;
    }

    public void setMotorisation(String motorisation) {
        this.motorisation = motorisation;
    }

    public String getBoiteVitesse() {
        return boiteVitesse;
    }

    public void setBoiteVitesse(String boiteVitesse) {
        this.boiteVitesse = boiteVitesse;
    }

    public String getPuissance() {
        return puissance;
    }

    public void setPuissance(String puissance) {
        this.puissance = puissance;
    }

    public String getMasse() {
        return masse;
    }

    public void setMasse(String masse) {
        this.masse = masse;
    }

    public String getConsommation() {
        return consommation;
    }

    public void setConsommation(String consommation) {
        this.consommation = consommation;
    }

    /** The consumption as sent to the server, same value as getConsommation(). */
    public String getCarConsumption() {
        return consommation;
    }

    public String getPicture() {
        return picture;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
