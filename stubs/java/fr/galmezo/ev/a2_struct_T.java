package fr.galmezo.ev;

/**
 * Stand-in for the generated speed estimator's input struct (the generated code is not at hand):
 * one GPS fix, time in seconds, speed in km/h, position in degrees and metres.
 */
public class a2_struct_T {
    final double time, speed_kmh, lat_deg, lon_deg, elevation_m;
    double debug, dt;

    public a2_struct_T(double time, double speed_kmh, double lat_deg, double lon_deg, double elevation_m) {
        this.time = time;
        this.speed_kmh = speed_kmh;
        this.lat_deg = lat_deg;
        this.lon_deg = lon_deg;
        this.elevation_m = elevation_m;
    }

    public void setDebug(double debug) {
        this.debug = debug;
    }

    public void setDt(double dt) {
        this.dt = dt;
    }
}
