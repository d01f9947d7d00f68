/*
 * Decides on a worker thread whether a trip has begun, by polling the GPS state that LocateService
 * exposes and sleeping time1s between polls. Three counters drive the decision: ticks with no fix
 * end the wait at timeCount30s, a repeated fix timestamp ends it at timeCount3s, and new fixes at
 * or above eightKmh start GecoServiceNew at timeCount5s. Any other ending, or stopThread, closes
 * the location service instead.
 */
package fr.galmezo.service;

import android.content.Intent;

import fr.galmezo.LocateService;

/**
 * Background service that initializes the location of the user with GPS
 * in order to check if the conditions are met to start the trip.
 */
public class BackgroundStartService extends ServiceBackground implements Runnable {

    private static BackgroundStartService INSTANCE = null;

    private LocateService locateService = LocateService.getInstance(this);

    public static BackgroundStartService getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        INSTANCE = this;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Location updates are started only when nothing has launched them yet, so a running
        // LocateService is shared rather than restarted.
        if (!LocateService.isLaunched()) {
            locateService.start();
        }

        //Create a new thread so it doesn't block the caller thread
        Thread startThread = new Thread(this);
        startThread.start();

        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        // With a start value of zero, the first fix with a nonzero time counts as new.
        long lastLocationDate = 0L;
        boolean running = true;
        int speedTimeCount = 0;
        int gpsFixTimecount = 0;
        int startTimeCount = 0;
        boolean startGecoService = false;
        while (running && !stopThread) {
            if (LocateService.GPS_CURRENT != null && LocateService.isGPSFix()) {
                gpsFixTimecount = 0;
                // The same timestamp as on the last tick means no new location arrived; this
                // counter goes back to zero whenever one does.
                if (lastLocationDate == LocateService.GPS_CURRENT.getTime()) {
                    speedTimeCount++;
                    // No new location before the timeout so we stop the service
                    if (!this.timeoutReached(speedTimeCount, timeCount3s)) {
                        running = true;
                    } else {
                        running = false;
                    }
                } else {
                    speedTimeCount = 0;
                    lastLocationDate = LocateService.GPS_CURRENT.getTime();
                    //We reached 5s of 8km/h so we can start Geco service
                    if (LocateService.GPS_CURRENT.getSpeed() >= eightKmh) {
                        // startTimeCount is never reset, so fast samples add up even when slower
                        // ones come between them.
                        startTimeCount++;
                        startGecoService = this.timeoutReached(startTimeCount, timeCount5s);
                        if (!startGecoService) {
                            running = true;
                        } else {
                            running = false;
                        }
                    }
                }
            } else {
                // A regained fix sets this counter back to zero at the top of the branch.
                gpsFixTimecount++;
                if (!this.timeoutReached(gpsFixTimecount, timeCount30s)) {
                    running = true;
                } else {
                    running = false;
                }
            }

            if (running) {
                try {
                    Thread.sleep(time1s);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // A stop request wins over a reached start condition: the location service is closed and
        // no trip is started.
        if (startGecoService && !stopThread) {
            Intent serviceIntent = new Intent(getApplication(), GecoServiceNew.class);
            serviceIntent.setAction(GecoServiceNew.actionStart);
            startService(serviceIntent);
        } else {
            locateService.close();
        }

        INSTANCE = null;
        stopSelf();
    }
}
