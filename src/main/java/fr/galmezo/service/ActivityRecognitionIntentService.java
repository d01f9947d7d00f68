package fr.galmezo.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity recognition updates requested by GecoApp. In a vehicle it starts
 * BackgroundStartService, unless a trip is running, and cancels a running stop check; out of a
 * vehicle during a trip it starts BackgroundStopService.
 */
public class ActivityRecognitionIntentService extends IntentService {

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        boolean tripRunning = GecoServiceNew.getInstance() != null;
        BackgroundStopService stopService = BackgroundStopService.getInstance();

        if (activity.getType() == DetectedActivity.IN_VEHICLE) {
            if (stopService != null) {
                stopService.stopThread = true;
            }
            if (!tripRunning && BackgroundStartService.getInstance() == null) {
                startService(new Intent(this, BackgroundStartService.class));
            }
        } else if (tripRunning && stopService == null) {
            startService(new Intent(this, BackgroundStopService.class));
        }
    }
}
