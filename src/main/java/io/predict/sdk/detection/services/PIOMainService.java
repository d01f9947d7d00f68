package io.predict.sdk.detection.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import io.predict.ActivityStateMachine;
import io.predict.AlarmHelper;
import io.predict.AppSettings;
import io.predict.PredictIO;

/**
 * The SDK's running service. It asks Play services for activity updates, which come back to it
 * as intents, and hands each most probable activity to the {@link ActivityStateMachine}. The
 * activation listener hears whether the updates could be requested.
 */
public class PIOMainService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String VACATED_UNCONFIRMED = "VACATED_UNCONFIRMED";

    private GoogleApiClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        client = new GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
    }

    /**
     * An activity that moves the machine into VACATED_UNCONFIRMED sets the vehicle alarm, whose
     * firing decides on the fixes gathered meanwhile.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            String before = ActivityStateMachine.getInstance().getStateName();
            ActivityStateMachine.getInstance().onActivity(this, activity);
            if (!VACATED_UNCONFIRMED.equals(before)
                    && VACATED_UNCONFIRMED.equals(ActivityStateMachine.getInstance().getStateName())) {
                AlarmHelper.scheduleVehicleAlarm(this);
            }
        }
        return START_STICKY;
    }

    /** Activity updates every 10 s in high precision, every 30 s in low. */
    @Override
    public void onConnected(Bundle bundle) {
        long interval = AppSettings.getInstance(this).isHighPrecision() ? 10000L : 30000L;
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, interval, updatesIntent());
        PredictIO.PIOActivationListener listener = PredictIO.getInstance(getApplicationContext()).getActivationListener();
        if (listener != null) {
            listener.onActivated();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        PredictIO.PIOActivationListener listener = PredictIO.getInstance(getApplicationContext()).getActivationListener();
        if (listener != null) {
            listener.onActivationFailed(result.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        client.connect();
    }

    @Override
    public void onDestroy() {
        if (client.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, updatesIntent());
        }
        client.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private PendingIntent updatesIntent() {
        return PendingIntent.getService(this, 0, new Intent(this, PIOMainService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
