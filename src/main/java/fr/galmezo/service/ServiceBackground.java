package fr.galmezo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the background services that decide, from the GPS, when a trip starts and stops. Their
 * worker thread makes one pass every time1s or time10s and counts passes against the limits below.
 */
public abstract class ServiceBackground extends Service {

    /**
     * Ends the worker thread at its next pass without acting, e.g. when activity recognition
     * cancels the check.
     */
    protected volatile boolean stopThread = false;

    /** Pause between two passes, in milliseconds. */
    protected long time1s = 1000;
    protected long time10s = 10000;

    /** Pass counts of time1s. */
    protected final int timeCount3s = 3;
    protected final int timeCount5s = 5;
    protected final int timeCount30s = 30;

    /** 8 km/h and 10 km/h in m/s, the unit of Location.getSpeed(). */
    protected final float eightKmh = 8 / 3.6f;
    protected final float tenKmH = 10 / 3.6f;

    protected boolean timeoutReached(int count, int limit) {
        return count >= limit;
    }

    /**
     * Passes of time10s, at low speed or without a fresh fix, after which the trip is stopped:
     * three minutes.
     */
    protected int getTimeCountStop() {
        return 18;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
