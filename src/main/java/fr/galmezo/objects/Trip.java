/*
 * Maps one row of the ORMLite table "trip" to an object whose fields are plain values behind
 * getters and setters. ORMLite fills and reads the fields by reflection and names each column
 * after its field, so renaming a field changes the column it maps to. The row id is generated on
 * insert, while the server id stays null until setTrajId stores one.
 */
package fr.galmezo.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Trip kept in the local database: scores, figures, title, date ("yyyy-MM-dd-HH-mm-ss"), the
 * file of its locations and, once posted, the server id (trajId).
 */
@DatabaseTable(tableName = "trip")
public class Trip implements Serializable {
    /**
     * Fixed so that a Trip serialized before a compatible field change can still be read back; a
     * different value makes deserialization of older copies fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database when the row is created, so a value of 0 marks an object not yet
     * inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Null until setTrajId stores the id, so a null here separates trips not yet known to the
     * server from posted ones.
     */
    @DatabaseField
    private String trajId;
    @DatabaseField
    private String title;
    /**
     * The "yyyy-MM-dd-HH-mm-ss" form is zero-padded and runs from year down to second, so plain
     * string order matches time order.
     */
    @DatabaseField
    private String date;
    /**
     * Holds only the file's path; the locations themselves live in that file, not in this table.
     */
    @DatabaseField
    private String pathFile;
    @DatabaseField
    private double score;
    /** Distance in km. */
    @DatabaseField
    private double distance;
    @DatabaseField
    private double vitesseMoyenneTrajet;
    @DatabaseField
    private double emissionCO2Trajet;
    @DatabaseField
    private double emissionCO2Optimale;
    @DatabaseField
    private double classeEnergetiqueTrajet;
    @DatabaseField
    private double classeEnergetiqueOptimale;
    /**
     * Boxed so the column can hold NULL: an unset value comes back as null, and unboxing it into
     * an int throws NullPointerException. The same holds for maintien and deceleration.
     */
    @DatabaseField
    private Integer acceleration;
    @DatabaseField
    private Integer maintien;
    @DatabaseField
    private Integer deceleration;
    @DatabaseField
    private int indexAnneauPetit;
    @DatabaseField
    private int indexAnneauGrand;
    @DatabaseField
    private String wordingNoteAccelTrip;
    @DatabaseField
    private String wordingNoteDecelTrip;
    @DatabaseField
    private String wordingNoteMainTrip;

    public int getId() {
        return id;
    }

    public String getTrajId() {
        return trajId;
    }

    public void setTrajId(String trajId) {
        this.trajId = trajId;
    }

    /** The trip's timestamp, which the local trip and the data posted for it share. */
    public String getTemporaryId() {
        // Returns the same field as getDate, so changing the date of a stored trip also changes
        // this id.
        return date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPathFile() {
        return pathFile;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    /**
     * Starts at 0 for a trip whose score was never set, since the column is a primitive double,
     * and that 0 cannot be told apart from a real score of zero.
     */
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getVitesseMoyenneTrajet() {
        return vitesseMoyenneTrajet;
    }

    public void setVitesseMoyenneTrajet(double vitesseMoyenneTrajet) {
        this.vitesseMoyenneTrajet = vitesseMoyenneTrajet;
    }

    public double getEmissionCO2Trajet() {
        return emissionCO2Trajet;
    }

    public void setEmissionCO2Trajet(double emissionCO2Trajet) {
        this.emissionCO2Trajet = emissionCO2Trajet;
    }

    public double getEmissionCO2Optimale() {
        return emissionCO2Optimale;
    }

    public void setEmissionCO2Optimale(double emissionCO2Optimale) {
        this.emissionCO2Optimale = emissionCO2Optimale;
    }

    public double getClasseEnergetiqueTrajet() {
        return classeEnergetiqueTrajet;
    }

    public void setClasseEnergetiqueTrajet(double classeEnergetiqueTrajet) {
        this.classeEnergetiqueTrajet = classeEnergetiqueTrajet;
    }

    public void setClasseEnergetiqueOptimale(double classeEnergetiqueOptimale) {
        this.classeEnergetiqueOptimale = classeEnergetiqueOptimale;
    }

    public Integer getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(Integer acceleration) {
        this.acceleration = acceleration;
    }

    public Integer getMaintien() {
        return maintien;
    }

    public void setMaintien(Integer maintien) {
        this.maintien = maintien;
    }

    public Integer getDeceleration() {
        return deceleration;
    }

    public void setDeceleration(Integer deceleration) {
        this.deceleration = deceleration;
    }

    public void setIndexAnneauPetit(int indexAnneauPetit) {
        this.indexAnneauPetit = indexAnneauPetit;
    }

    public void setIndexAnneauGrand(int indexAnneauGrand) {
        this.indexAnneauGrand = indexAnneauGrand;
    }

    public String getWordingNoteAccelTrip() {
        return wordingNoteAccelTrip;
    }

    public void setWordingNoteAccelTrip(String wordingNoteAccelTrip) {
        this.wordingNoteAccelTrip = wordingNoteAccelTrip;
    }

    public String getWordingNoteDecelTrip() {
        return wordingNoteDecelTrip;
    }

    public void setWordingNoteDecelTrip(String wordingNoteDecelTrip) {
        this.wordingNoteDecelTrip = wordingNoteDecelTrip;
    }

    public String getWordingNoteMainTrip() {
        return wordingNoteMainTrip;
    }

    public void setWordingNoteMainTrip(String wordingNoteMainTrip) {
        this.wordingNoteMainTrip = wordingNoteMainTrip;
    }
}
