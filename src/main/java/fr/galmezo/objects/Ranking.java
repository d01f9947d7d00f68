package fr.galmezo.objects;

import java.io.Serializable;

/**
 * Driver's ranking among all drivers: rank, number of drivers and mean score, as the server
 * sends them (text).
 */
public class Ranking implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rank;
    private String total;
    private String mean;

    public String getRank() {
        return rank;
    }

    public String getTotal() {
        return total;
    }

    public String getMean() {
        return mean;
    }
}
