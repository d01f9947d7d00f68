package fr.galmezo.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Sub-trip of a trip: its score and the index of its last logged point.
 */
public class Disp implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String score;
    @Expose
    private String routeDispEndIndex;

    public Disp(String score, String routeDispEndIndex) {
        this.score = score;
        this.routeDispEndIndex = routeDispEndIndex;
    }

    public String getScore() {
        return score;
    }

    public String getRouteDispEndIndex() {
        return routeDispEndIndex;
    }
}
