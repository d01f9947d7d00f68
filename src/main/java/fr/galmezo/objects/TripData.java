/*
 * Carries a trip between the app and the server as JSON, with each key named after its field, so
 * renaming a field changes the key sent or read. Setters fill it before a post. After a list
 * request, Gson fills the fields by reflection and the getters read them.
 */
package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Trip as posted to the server (only the @Expose fields are sent) and as listed back by it, with
 * the server id (trajId). Numbers travel as text. Kept in a file under "gecosave" when a post
 * fails.
 */
public class TripData implements Serializable {
    /**
     * Keeps files written by Java serialization readable after compatible field changes; writing
     * one needs every held object to be serializable, as VehicleServer is.
     */
    private static final long serialVersionUID = 1L;

    private String trajId;
    @Expose
    private String identification;
    @Expose
    private String trajLabel;
    @Expose
    private VehicleServer vehicleServer;
    @Expose
    private String carPassengers;
    /**
     * Also serves as the temporary id shared with the local Trip, so it must hold the same value
     * as that Trip's date for the two to match.
     */
    @Expose
    private String date;
    @Expose
    private String logData;
    /**
     * Numbers are carried as strings, so the caller formats them before setting and must parse
     * getdVehTripMesM and the others itself. A null here is left out of the JSON by Gson's default
     * settings.
     */
    @Expose
    private String dVehTripMesM;
    @Expose
    private String vVehMoyTripMesKmh;
    @Expose
    private String noteTot;
    @Expose
    private String noteTrip;
    @Expose
    private String noteAccelTrip;
    @Expose
    private String noteMainTrip;
    @Expose
    private String noteDecelTrip;
    @Expose
    private String consoMesTripGkm;
    @Expose
    private String consoOptiTripGkm;
    @Expose
    private String classeMesTrip;
    @Expose
    private String classeOptiTrip;
    @Expose
    private String ringMinTrip;
    @Expose
    private String ringMaxTrip;
    @Expose
    private String wordingNoteAccelTrip;
    @Expose
    private String wordingNoteMainTrip;
    @Expose
    private String wordingNoteDecelTrip;
    @Expose
    private Beacon beacon;
    @Expose
    private ArrayList<Disp> dispArray;

    public String getTrajId() {
        return trajId;
    }

    /** The trip's timestamp, which the local trip and the data posted for it share. */
    public String getTemporaryId() {
        return date;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getTrajLabel() {
        return trajLabel;
    }

    public void setTrajLabel(String trajLabel) {
        this.trajLabel = trajLabel;
    }

    public void setVehicleServer(VehicleServer vehicleServer) {
        this.vehicleServer = vehicleServer;
    }

    public void setCarPassengers(String carPassengers) {
        this.carPassengers = carPassengers;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLogData(String logData) {
        this.logData = logData;
    }

    public String getdVehTripMesM() {
        return dVehTripMesM;
    }

    public void setdVehTripMesM(String dVehTripMesM) {
        this.dVehTripMesM = dVehTripMesM;
    }

    public String getvVehMoyTripMesKmh() {
        return vVehMoyTripMesKmh;
    }

    public void setvVehMoyTripMesKmh(String vVehMoyTripMesKmh) {
        this.vVehMoyTripMesKmh = vVehMoyTripMesKmh;
    }

    public void setNoteTot(String noteTot) {
        this.noteTot = noteTot;
    }

    public String getNoteTrip() {
        return noteTrip;
    }

    public void setNoteTrip(String noteTrip) {
        this.noteTrip = noteTrip;
    }

    public void setNoteAccelTrip(String noteAccelTrip) {
        this.noteAccelTrip = noteAccelTrip;
    }

    public void setNoteMainTrip(String noteMainTrip) {
        this.noteMainTrip = noteMainTrip;
    }

    public void setNoteDecelTrip(String noteDecelTrip) {
        this.noteDecelTrip = noteDecelTrip;
    }

    public void setConsoMesTripGkm(String consoMesTripGkm) {
        this.consoMesTripGkm = consoMesTripGkm;
    }

    public void setConsoOptiTripGkm(String consoOptiTripGkm) {
        this.consoOptiTripGkm = consoOptiTripGkm;
    }

    public String getClasseMesTrip() {
        return classeMesTrip;
    }

    public void setClasseMesTrip(String classeMesTrip) {
        this.classeMesTrip = classeMesTrip;
    }

    public void setClasseOptiTrip(String classeOptiTrip) {
        this.classeOptiTrip = classeOptiTrip;
    }

    public void setRingMinTrip(String ringMinTrip) {
        this.ringMinTrip = ringMinTrip;
    }

    public void setRingMaxTrip(String ringMaxTrip) {
        this.ringMaxTrip = ringMaxTrip;
    }

    public void setWordingNoteAccelTrip(String wordingNoteAccelTrip) {
        this.wordingNoteAccelTrip = wordingNoteAccelTrip;
    }

    public void setWordingNoteMainTrip(String wordingNoteMainTrip) {
        this.wordingNoteMainTrip = wordingNoteMainTrip;
    }

    public void setWordingNoteDecelTrip(String wordingNoteDecelTrip) {
        this.wordingNoteDecelTrip = wordingNoteDecelTrip;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in what
     * is serialized.
     */
    public void setDispArray(ArrayList<Disp> dispArray) {
        this.dispArray = dispArray;
    }
}
