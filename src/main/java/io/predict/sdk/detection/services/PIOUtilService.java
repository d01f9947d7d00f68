package io.predict.sdk.detection.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import io.predict.DebugLog;
import io.predict.GeofenceManager;

/**
 * Receives the geofence transitions that {@link GeofenceManager} registers (exits of the 50 m
 * fence around the last parking place): on an exit the fences have served and are removed.
 */
public class PIOUtilService extends IntentService {

    public PIOUtilService() {
        super("PIOUtilService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (!event.hasError() && event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            DebugLog.log("GEOFENCE_EXIT " + event.getTriggeringLocation());
            GeofenceManager manager = new GeofenceManager(this);
            manager.enableRemoval();
            manager.connect();
        }
    }
}
