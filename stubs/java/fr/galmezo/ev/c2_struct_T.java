package fr.galmezo.ev;

/**
 * Stand-in for the generated speed estimator's output struct (the generated code is not at hand):
 * the estimated fix; speed status 0 means no usable fix.
 */
public class c2_struct_T {
    double time, speed_est_kmh, lat_deg, lon_deg, elevation_est_m, speed_status;

    public double getTime() {
        return time;
    }

    public double getSpeed_est_kmh() {
        return speed_est_kmh;
    }

    public double getLat_deg() {
        return lat_deg;
    }

    public double getLon_deg() {
        return lon_deg;
    }

    public double getElevation_est_m() {
        return elevation_est_m;
    }

    public double getSpeed_status() {
        return speed_status;
    }
}
