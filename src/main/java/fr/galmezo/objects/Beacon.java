/*
 * Holds one iBeacon's UUID, major and minor numbers, set once by the constructor; @Expose marks
 * them for Gson.
 */
package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * iBeacon found in the vehicle, sent with the trip.
 */
public class Beacon implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String uuid;
    @Expose
    private int major;
    @Expose
    private int minor;

    public Beacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }
}
