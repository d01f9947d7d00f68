/*
 * Robolectric tests for background trip detection and recording. GPS fixes go in through
 * ShadowLocationManager, and activity recognition results go in as intents to
 * ActivityRecognitionIntentService. `fix` maps a time in seconds to the fix time, its elapsed
 * realtime and a latitude that moves north. `drive` then waits until the trip service's
 * getMsee()[0] equals that time. `startTrip` builds and starts GecoServiceNew. The @After method
 * ends any running trip, joins its compute threads and closes LocateService, since these are
 * statics that would otherwise carry into the next test. Tests that need a failing post point the
 * "geco.server" property at an unreachable address and restore it after.
 */
package fr.galmezo.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoTestBase;
import fr.galmezo.LocateService;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.objects.Trip;
import fr.galmezo.utils.IOWebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background switch, automatic start and stop, recording and end of a trip (J9, J10, J12, J14),
 * with GPS fixes through ShadowLocationManager and activity recognition results as intents.
 */
public class TripsTest extends GecoTestBase {

    private Application app;
    private SharedPreferences prefs;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted so the services can ask for GPS fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = app.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Ends any trip left running and waits for its threads, which are shared statics. */
    @After
    public void endTrip() throws Exception {
        // Stops only a trip still running; the tests below that end their trip leave nothing to
        // stop.
        if (GecoServiceNew.getInstance() != null) {
            GecoServiceNew.getInstance().kill();
        }
        await(() -> GecoServiceNew.getInstance() == null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Compute threads are found by class name suffix, and each is given up to 3 s to
            // finish.
            if (t.getClass().getName().endsWith("ComputeSEEThread")) {
                t.join(3000);
            }
        }
        LocateService.getInstance(app).close();
    }

    @Test
    public void switchStoresChoiceAndRegistersReceiver() {
        GecoActivity act = Robolectric.buildActivity(GecoActivity.class).setup().get();
        act.findViewById(R.id.header_service).performClick();
        idle();
        Intent gps = new Intent("android.location.PROVIDERS_CHANGED");
        // The GPS provider change receiver is registered only while the background switch is on.
        assertFalse(shadowOf(app).hasReceiverForIntent(gps));

        act.findViewById(R.id.switch_background_service).performClick();
        assertTrue(prefs.getBoolean("ischeckedpreference", false));
        assertTrue(shadowOf(app).hasReceiverForIntent(gps));

        act.findViewById(R.id.switch_background_service).performClick();
        assertFalse(prefs.getBoolean("ischeckedpreference", true));
        assertFalse(shadowOf(app).hasReceiverForIntent(gps));
    }

    @Test
    public void vehicleStartsStartCheckAndOtherActivityDuringTripStartsStopCheck() throws Exception {
        recognise(DetectedActivity.IN_VEHICLE);
        // With no trip running, a vehicle result starts the start check.
        assertEquals(BackgroundStartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        startTrip();
        recognise(DetectedActivity.IN_VEHICLE);
        // While a trip runs, another vehicle result starts nothing; a still result starts the stop
        // check.
        assertNull(shadowOf(app).getNextStartedService());
        recognise(DetectedActivity.STILL);
        assertEquals(BackgroundStopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startCheckStartsTripAfterFivePassesFrom8KmH() throws Exception {
        BackgroundStartService check = Robolectric.buildService(BackgroundStartService.class).create().get();
        // time1s is set before the first start command so the check uses this value from its first
        // pass.
        check.time1s = 100;
        check.onStartCommand(null, 0, 1);
        assertTrue(LocateService.isLaunched());
        long t = 1000;
        // For one real second a fix is sent every 10 ms, each 1 s later in fix time, at 7 km/h,
        // below the 8 km/h threshold.
        for (long end = now() + 1000; now() < end; ) {
            fix(t++, 7);
            Thread.sleep(10);
        }
        assertNotNull(BackgroundStartService.getInstance());
        assertNull(shadowOf(app).getNextStartedService());

        long begin = now();
        // Fixes at 9 km/h go on until the start check ends itself, with 5 s as the limit.
        for (long end = begin + 5000; BackgroundStartService.getInstance() != null && now() < end; ) {
            fix(t++, 9);
            Thread.sleep(10);
        }
        // The trip must not start at once: the passes take at least 350 ms of real time.
        assertTrue(now() - begin >= 350);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GecoServiceNew.class.getName(), started.getComponent().getClassName());
        assertEquals(GecoServiceNew.actionStart, started.getAction());
        assertTrue(LocateService.isLaunched());
    }

    @Test
    public void recordingLogsFixesAndOffersSaveAfterOneKm() throws Exception {
        GecoServiceNew trip = startTrip();
        Notification notif = shadowOf(trip).getLastForegroundNotification();
        int id = shadowOf(trip).getLastForegroundNotificationId();
        // At the start the notification offers one action.
        assertEquals(1, notif.actions.length);

        drive(trip, 1000, 72);
        drive(trip, 1010, 72);
        // Each logged fix adds 36 bytes to the log file: two fixes, 72 bytes.
        assertEquals(2 * 36, trip.getLogDataFile().length());
        assertEquals(1, notification(id).actions.length);
        // 72 km/h is 20 m/s, so the fixes at 1000 s and 1060 s span 60 s, or 1200 m at that speed;
        // past 1 km, a second action is offered.
        drive(trip, 1060, 72);
        assertEquals(2, notification(id).actions.length);

        // The first action's pending intent is fed back to the service; it sets cancelpreference,
        // ends the trip and stops location updates.
        trip.onStartCommand(shadowOf(notif.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertTrue(prefs.getBoolean("cancelpreference", false));
        await(() -> GecoServiceNew.getInstance() == null);
        assertFalse(LocateService.isLaunched());
    }

    @Test
    public void tripWithoutChosenVehicleHasItsNotification() {
        // The pref is removed with commit so it is gone before the trip starts.
        prefs.edit().remove("vehicleidpreference").commit();
        GecoServiceNew trip = startTrip();
        assertEquals(app.getString(R.string.start_notif_no_vehicle),
                shadowOf(trip).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    /** The service outlives a trip (the live screen keeps it bound): the next start records again. */
    @Test
    public void endedTripLeavesTheServiceReadyForTheNext() throws Exception {
        GecoServiceNew trip = startTrip();
        trip.kill();
        await(() -> GecoServiceNew.getInstance() == null);
        Intent again = new Intent(app, GecoServiceNew.class).setAction(GecoServiceNew.actionStart);
        // The start command is sent again until the same service object is the running instance
        // once more.
        await(() -> {
            trip.onStartCommand(again, 0, 2);
            return GecoServiceNew.getInstance() == trip;
        });
        assertTrue(LocateService.isLaunched());
    }

    @Test
    public void stopCheckStopsTripAtLowSpeedNotWhileDrivingAndShortTripIsNotPosted() throws Exception {
        GecoServiceNew trip = startTrip();
        BackgroundStopService check = Robolectric.buildService(BackgroundStopService.class).create().get();
        // time10s is set to 0 before run() is called.
        check.time10s = 0;
        drive(trip, 1000, 50);
        check.run();
        // At 50 km/h the stop check leaves the trip running.
        assertNotNull(GecoServiceNew.getInstance());

        drive(trip, 1010, 5);
        check.run();
        await(() -> GecoServiceNew.getInstance() == null);
        assertTrue(notified(R.string.notif_short_trip));
        // At 5 km/h the trip ends as a short trip: it is notified and nothing is stored locally.
        assertEquals(0, GecoApp.getInstance().getDbhelper().getTripDao().countOf());
    }

    @Test
    public void sixFixesOver170KmHEndTripWithTrainNotification() throws Exception {
        GecoServiceNew trip = startTrip();
        // Five fixes above 170 km/h are not enough; the sixth ends the trip.
        for (int i = 0; i < 5; i++) {
            drive(trip, 1000 + i, 180);
        }
        assertNotNull(GecoServiceNew.getInstance());
        drive(trip, 1005, 180);
        await(() -> GecoServiceNew.getInstance() == null);
        assertTrue(notified(R.string.notif_train));
    }

    @Test
    public void stoppedTripIsPostedSavedAndShownOnHome() throws Exception {
        GecoApp.getInstance().setEmail("trips@test.fr"); // an account stored: the start opens home
        GecoActivity act = Robolectric.buildActivity(GecoActivity.class).setup().get();
        driveOneKmAndStop();
        await(() -> {
            List<Trip> trips = GecoApp.getInstance().getDbhelper().getTripDao().queryForAll();
            // The home screen's score must equal the stored score as written by "%2.1f" under the
            // default locale.
            return trips.size() == 1 && trips.get(0).getTrajId() != null && String.format("%2.1f", trips.get(0).getScore())
                    .equals(((TextView) act.findViewById(R.id.score_textView)).getText().toString());
        });
        assertTrue(GecoApp.getInstance().getDbhelper().getUserInfoDao().countOf() > 0);
        assertTrue(notified(R.string.notif_stop));
    }

    @Test
    public void failedPostIsKeptAndResentLater() throws Exception {
        // Posts that fail are kept as files in this folder.
        File saved = new File(app.getFilesDir(), "gecosave");
        String server = System.getProperty("geco.server");
        System.setProperty("geco.server", "http://127.0.0.1:1");
        try {
            driveOneKmAndStop();
            // The failed post leaves one saved file, and the trip is still stored locally.
            await(() -> saved.list() != null && saved.list().length == 1
                    && GecoApp.getInstance().getDbhelper().getTripDao().queryForAll().size() == 1);
        } finally {
            System.setProperty("geco.server", server);
        }
        // With the server back, resending empties the folder and gives the local trip its trajId.
        IOWebService.getInstance().postSaveData();
        assertEquals(0, saved.list().length);
        assertNotNull(GecoApp.getInstance().getDbhelper().getTripDao().queryForAll().get(0).getTrajId());
    }

    /** A trip of 1.2 km, then fixes growing stale until the stop check ends it. */
    private void driveOneKmAndStop() throws Exception {
        GecoServiceNew trip = startTrip();
        drive(trip, 1000, 72);
        drive(trip, 1060, 72);
        // The shadow clock moves on 10 s, so the last fix is now old when the stop check runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        BackgroundStopService check = Robolectric.buildService(BackgroundStopService.class).create().get();
        check.time10s = 0;
        check.run();
    }

    private GecoServiceNew startTrip() {
        Intent start = new Intent(app, GecoServiceNew.class).setAction(GecoServiceNew.actionStart);
        return Robolectric.buildService(GecoServiceNew.class, start).create().startCommand(0, 1).get();
    }

    /** A fix at the given time (s) and speed (km/h), then waits for the trip to have scored it. */
    private void drive(GecoServiceNew trip, long time, double kmh) throws Exception {
        fix(time, kmh);
        // getMsee()[0] holds the time of the last fix the trip handled.
        await(() -> trip.getMsee() != null && trip.getMsee()[0] == time);
    }

    private void fix(long time, double kmh) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Latitude moves by 1e-5 degree per second of fix time, so each fix is at a new place.
        l.setLatitude(48.85 + time / 1e5);
        l.setLongitude(2.35);
        l.setAccuracy(5);
        l.setTime(time * 1000);
        l.setElapsedRealtimeNanos(time * 1000000000L);
        // Speed is given in m/s: 72 km/h becomes 20 m/s.
        l.setSpeed((float) (kmh / 3.6));
        shadowOf(lm).simulateLocation(l);
        // The simulated location is handled on the main looper, so that looper is idled.
        idle();
    }

    private void recognise(int type) {
        // The result is put under the extra key that ActivityRecognitionResult is read from, with
        // 100 confidence and both times set to 1000.
        Intent intent = new Intent(app, ActivityRecognitionIntentService.class).putExtra(
                "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, 100), 1000, 1000));
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, intent).create().handleIntent();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private boolean notified(int textId) {
        // A notification whose id equals the string resource id counts as sent.
        return notification(textId) != null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time, which the worker threads' pauses follow. */
    private static long now() {
        return new Date().getTime();
    }
}
