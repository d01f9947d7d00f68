/*
 * Receives, by Gson reflection, the details inside a TripDataResponse. With no setters, every
 * field is read only through its getter and stays null when the server leaves its key out. Its
 * field names match TripData's, so the same JSON keys fill both.
 */
package fr.galmezo.objects;

import java.util.ArrayList;

/**
 * Details of one of the server's trips (same field names as TripData): notes, classes,
 * consumptions, rings, sub-trips and the encoded log of its points.
 */
public class TripDetail {
    private String noteAccelTrip;
    private String noteMainTrip;
    private String noteDecelTrip;
    private String classeOptiTrip;
    private String consoMesTripGkm;
    private String consoOptiTripGkm;
    private String ringMinTrip;
    private String ringMaxTrip;
    private String wordingNoteAccelTrip;
    private String wordingNoteMainTrip;
    private String wordingNoteDecelTrip;
    /**
     * Null, not empty, when the answer has no dispArray, so callers must check before iterating.
     */
    private ArrayList<Disp> dispArray;
    /**
     * Kept as the raw string the server sent; decoding it into points is left to the caller.
     */
    private String logData;

    public String getNoteAccelTrip() {
        return noteAccelTrip;
    }

    public String getNoteMainTrip() {
        return noteMainTrip;
    }

    public String getNoteDecelTrip() {
        return noteDecelTrip;
    }

    public String getClasseOptiTrip() {
        return classeOptiTrip;
    }

    public String getConsoMesTripGkm() {
        return consoMesTripGkm;
    }

    public String getConsoOptiTripGkm() {
        return consoOptiTripGkm;
    }

    public String getRingMinTrip() {
        return ringMinTrip;
    }

    public String getRingMaxTrip() {
        return ringMaxTrip;
    }

    public String getWordingNoteAccelTrip() {
        return wordingNoteAccelTrip;
    }

    public String getWordingNoteMainTrip() {
        return wordingNoteMainTrip;
    }

    public String getWordingNoteDecelTrip() {
        return wordingNoteDecelTrip;
    }

    public ArrayList<Disp> getDispArray() {
        return dispArray;
    }

    public String getLogData() {
        return logData;
    }
}
