package fr.galmezo.see;

/**
 * Stand-in for the SEE eco-driving engine (a native library that is not at hand): plain Java that
 * scores the trip from the time (s) and speed (km/h) of each fix it is given.
 * <p>
 * Slots of getSeeValues(): 0 time, 1 speed, 2 advised gear, 3 trip distance (m), 4 trip mean speed
 * (km/h), 5 and 6 distance and mean speed of the last sub-trip, 7 trip duration (s), 8 maximum
 * speed, 9 and 10 measured and optimal CO2 (g/km), 11 and 16 the trip's energy class and 12 the
 * optimal one (1 = A to 5 = E), 13 and 19 mean score of the trips since start, 14 optimal speed,
 * 15 energy class of the last sub-trip, 17 its CO2 against the optimal (1 = A at the optimal to
 * 6 = F at 1.5 times it), 18 sub-trip number, 20 and 28 trip score (0 to 10), 21 to 23
 * acceleration, steadiness and deceleration scores, 24 CO2 of the last sub-trip, 25 its score,
 * 26 acceleration (m/s2), 27 sub-trip in progress, 29 and 31 smaller ring index, 30 and 32 larger
 * ring index (1 to 10), 33 to 35 wording of the three scores (1 good, 2 medium, 3 bad).
 * A sub-trip is a run of fixes at 5 km/h or more. The advised gear is -1 (D) for an automatic gearbox.
 */
public class SeeGateway {

    public static final int SEEVALUESIZE = 36;

    private static final int POINTS = 100;

    private static final double[] values = new double[SEEVALUESIZE];
    private static final double[] speedMeas = new double[POINTS];
    private static final double[] speedOpti = new double[POINTS];
    private static final Score trip = new Score();
    private static final Score sub = new Score();

    /** CO2 of the vehicle driven well, g/km: a fifth below its consumption's (23.7 g/km per l/100 km). */
    private static double co2Opti;
    private static double lastTime = -1, lastSpeed, opti, maxSpeed, scoresSum;
    private static int trips, subDispNb, dispInProgress;
    private static boolean automatic;

    /** Loads a vehicle and begins a new trip; the trip before it counts in the mean score. */
    public static synchronized void LoadSee(int type, int engine, float power, float mass, int gearbox, float consumption) {
        if (trip.samples > 0) {
            scoresSum += trip.note();
            trips++;
        }
        co2Opti = consumption * 23.7 * 0.8;
        automatic = gearbox == 2;
        trip.reset();
        sub.reset();
        lastTime = -1;
        lastSpeed = opti = maxSpeed = 0;
        subDispNb = dispInProgress = 0;
        java.util.Arrays.fill(values, 0);
        java.util.Arrays.fill(speedMeas, 0);
        java.util.Arrays.fill(speedOpti, 0);
    }

    public static synchronized void SeeCompute(double time, double speedKmh, int status) {
        double dt = lastTime < 0 ? 0 : Math.max(0, time - lastTime);
        double accel = dt > 0 ? (speedKmh - lastSpeed) / 3.6 / dt : 0;
        // the optimal speed starts at the measured one and follows it at 1 m/s2 at most
        opti = lastTime < 0 ? speedKmh : opti + Math.max(-3.6 * dt, Math.min(3.6 * dt, speedKmh - opti));
        lastTime = time;
        lastSpeed = speedKmh;
        maxSpeed = Math.max(maxSpeed, speedKmh);
        trip.add(speedKmh, dt, accel, opti);
        if (speedKmh >= 5) {
            if (dispInProgress == 0) {
                subDispNb++;
                sub.reset();
                dispInProgress = 1;
            }
            sub.add(speedKmh, dt, accel, opti);
        } else {
            dispInProgress = 0;
        }
        System.arraycopy(speedMeas, 1, speedMeas, 0, POINTS - 1);
        System.arraycopy(speedOpti, 1, speedOpti, 0, POINTS - 1);
        speedMeas[POINTS - 1] = speedKmh;
        speedOpti[POINTS - 1] = opti;

        double co2 = trip.co2(), subCo2 = sub.co2(), mean = (scoresSum + trip.note()) / (trips + 1);
        int ringOpti = ring(co2Opti), ringMeas = ring(co2);
        double[] v = values;
        v[0] = time;
        v[1] = speedKmh;
        v[2] = automatic ? -1 : speedKmh < 5 ? 0 : Math.min(6, 1 + (int) (speedKmh / 20));
        v[3] = trip.distance;
        v[4] = trip.meanSpeed();
        v[5] = sub.distance;
        v[6] = sub.meanSpeed();
        v[7] = trip.duration;
        v[8] = maxSpeed;
        v[9] = co2;
        v[10] = co2Opti;
        v[11] = v[16] = energyClass(co2);
        v[12] = energyClass(co2Opti);
        v[13] = v[19] = mean;
        v[14] = opti;
        v[15] = energyClass(subCo2);
        v[17] = Math.max(1, Math.min(6, 1 + (int) ((subCo2 / co2Opti - 1) * 10)));
        v[18] = subDispNb;
        v[20] = v[28] = trip.note();
        v[21] = trip.accelNote();
        v[22] = trip.steadyNote();
        v[23] = trip.decelNote();
        v[24] = subCo2;
        v[25] = sub.note();
        v[26] = accel;
        v[27] = dispInProgress;
        v[29] = v[31] = Math.min(ringOpti, ringMeas);
        v[30] = v[32] = Math.max(ringOpti, ringMeas);
        v[33] = wording(v[21]);
        v[34] = wording(v[22]);
        v[35] = wording(v[23]);
    }

    public static synchronized SWIGTYPE_p_double getSeeValues() {
        return new SWIGTYPE_p_double(values);
    }

    /** The last 100 measured speeds (km/h), oldest first. */
    public static synchronized SWIGTYPE_p_double getSpeedTrajMeas() {
        return new SWIGTYPE_p_double(speedMeas);
    }

    /** The last 100 optimal speeds (km/h), oldest first. */
    public static synchronized SWIGTYPE_p_double getSpeedTrajOpti() {
        return new SWIGTYPE_p_double(speedOpti);
    }

    public static double doubleArray_getitem(SWIGTYPE_p_double array, int index) {
        return array.values[index];
    }

    public static synchronized int getSubDispNb() {
        return subDispNb;
    }

    public static synchronized int getDispInProgress() {
        return dispInProgress;
    }

    private static int energyClass(double co2) {
        return co2 <= 100 ? 1 : co2 <= 120 ? 2 : co2 <= 140 ? 3 : co2 <= 160 ? 4 : 5;
    }

    private static int ring(double co2) {
        return (int) Math.max(1, Math.min(10, Math.ceil(co2 / 25)));
    }

    private static int wording(double note) {
        return note >= 7 ? 1 : note >= 4 ? 2 : 3;
    }

    /** Figures of a trip or sub-trip. */
    private static class Score {
        double distance, duration, speedSum, gapSum;
        int samples, hardAccels, hardDecels;

        void reset() {
            distance = duration = speedSum = gapSum = 0;
            samples = hardAccels = hardDecels = 0;
        }

        void add(double speedKmh, double dt, double accel, double opti) {
            samples++;
            distance += speedKmh / 3.6 * dt;
            duration += dt;
            speedSum += speedKmh;
            gapSum += Math.abs(speedKmh - opti);
            if (accel > 1.5) hardAccels++;
            if (accel < -2) hardDecels++;
        }

        double meanSpeed() {
            return duration > 0 ? distance / duration * 3.6 : 0;
        }

        double accelNote() {
            return 10 - 10.0 * hardAccels / Math.max(1, samples);
        }

        double decelNote() {
            return 10 - 10.0 * hardDecels / Math.max(1, samples);
        }

        double steadyNote() {
            return 10 - 10 * Math.min(1, gapSum / Math.max(1, speedSum));
        }

        double note() {
            return (accelNote() + steadyNote() + decelNote()) / 3;
        }

        /** From the optimal CO2 up to 1.5 times it for a score of 0. */
        double co2() {
            return co2Opti * (1 + (10 - note()) / 20);
        }
    }
}
