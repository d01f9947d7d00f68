package fr.galmezo.service;

import android.content.Intent;

import fr.galmezo.LocateService;

/**
 * Background service that checks the location of the user with GPS
 * in order to check if the conditions are met to stop the trip.
 */
public class BackgroundStopService extends ServiceBackground implements Runnable {

    private static BackgroundStopService INSTANCE = null;

    public static BackgroundStopService getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        INSTANCE = this;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Create a new thread so it doesn't block the caller thread
        Thread startThread = new Thread(this);
        startThread.start();

        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        long lastLocationDate = 0L;
        boolean running = true;
        int stopTimeCount=0;
        // Each pass sleeps time10s. Stale locations, low speeds and missing fixes all add to the
        // same counter, and nothing resets it.
        while (running && !stopThread) {
            if (LocateService.GPS_CURRENT != null && LocateService.isGPSFix()) {
                if (lastLocationDate == LocateService.GPS_CURRENT.getTime()) {
                    stopTimeCount++;
                } else if(LocateService.GPS_CURRENT.getSpeed() < tenKmH){
                    //We have low speed and can stop the service
                    stopTimeCount++;
                }else{
                    // A fresh location at or above tenKmH ends the loop without stopping the trip.
                    running = false;
                }
                lastLocationDate = LocateService.GPS_CURRENT.getTime();
            }else{
                stopTimeCount++;
            }

            // Once the counter reaches getTimeCountStop(), the running trip service, if any, is
            // stopped.
            if (this.timeoutReached(stopTimeCount, getTimeCountStop()) && !stopThread) {
                if(GecoServiceNew.getInstance()!=null)
                    GecoServiceNew.getInstance().stop();
                running=false;
            }

            if (running) {
                try {
                    Thread.sleep(time10s);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        stopSelf();
        INSTANCE = null;
    }
}
