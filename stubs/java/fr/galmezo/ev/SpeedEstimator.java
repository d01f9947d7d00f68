package fr.galmezo.ev;

/**
 * Stand-in for the generated speed estimator (the generated code is not at hand): it carries the
 * input fix's time, speed and position into the output struct, with status 1 when the input holds
 * a fix (a time) and 0 otherwise.
 */
public class SpeedEstimator {

    public static void SpeedEstimator(d2_struct_T par, a2_struct_T in, b2_struct_T sig, c2_struct_T out, double gain) {
        out.time = in.time;
        out.speed_est_kmh = in.speed_kmh;
        out.lat_deg = in.lat_deg;
        out.lon_deg = in.lon_deg;
        out.elevation_est_m = in.elevation_m;
        out.speed_status = in.time > 0 ? 1 : 0;
    }
}
