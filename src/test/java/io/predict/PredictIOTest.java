/*
 * Drives the PredictIO SDK the way a device would: the app's start launches PIOMainService, then
 * activity-recognition intents, simulated GPS fixes and fired alarms move ActivityStateMachine
 * from driving to parked, and the app's notifications are checked. Other tests call the state
 * machine directly to check the departure decision, and check the order of status checks, the
 * precision setting, location clustering, parcelling of trip segments and the parking-search
 * recorder. setUp grants location permissions and resets the SDK before each test, and helpers
 * that reset again fetch ActivityStateMachine.getInstance() afresh, since a reset gives a new
 * machine. Listener events are collected as strings in one list so that their order can be
 * asserted.
 */
package io.predict;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoTestBase;
import io.predict.sdk.detection.services.PIOMainService;
import io.predict.testapp.parkybot.PBRecorder;
import io.predict.testapp.parkybot.SDKEventMetrics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * J20: the SDK's state machine from its start, fed by activity-recognition intents, GPS fixes and
 * alarms as the device would, and the rules it rests on.
 */
public class PredictIOTest extends GecoTestBase {

    /**
     * Robolectric's application, read again in each setUp.
     */
    private Application app;
    /**
     * Names of listener events in the order they arrive; it is never cleared, so the three vacate
     * calls in one test add to the same list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK needs the location permissions to start; the status test later denies the fine
        // one to reach INSUFFICIENT_PERMISSION.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Clears the SDK's singleton state so that nothing carries over between tests.
        SdkController.reset(app);
    }

    @Test
    public void tripFromStartToParkingReachesTheAppsNotifications() throws Exception {
        // the app's start, now with the location permissions: GecoApp.initPredictIo starts the SDK
        ((GecoApp) app).onCreate();
        OpenHelperManager.releaseHelper();
        PredictIO predictIO = PredictIO.getInstance(app);
        // The application itself is expected to be the SDK's listener.
        assertSame(app, predictIO.getListener());
        Intent started = null;
        // The loop leaves the last started service in started, which is expected to be the SDK's
        // main service.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            started = intent;
        }
        assertEquals(PIOMainService.class.getName(), started.getComponent().getClassName());
        // Building the service from that intent and creating it lets startCommand deliver activity
        // intents the way the system would.
        ServiceController<PIOMainService> service = Robolectric.buildService(PIOMainService.class, started).create();

        service.withIntent(activity(DetectedActivity.IN_VEHICLE)).startCommand(0, 1);
        for (int i = 0; i < 7; i++) {
            // Each fix is 0.001 degree, about 111 m, north of the last at 12 m/s with 8 m
            // accuracy; the two-second idle runs whatever the fix posts to the main looper.
            shadowOf(locationManager()).simulateLocation(fix(48.85 + i * 0.001, 12f, 8f));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // The pending decision runs on the alarm and confirms the departure.
        fireNextAlarm();
        assertEquals("VACATED_CONFIRMED", ActivityStateMachine.getInstance().getStateName());
        assertTrue(notifications().contains("D\u00e9but d'un trajet en voiture"));

        service.withIntent(activity(DetectedActivity.ON_FOOT)).startCommand(0, 2);
        // A stationary fix (speed 0) on foot, then the alarm, brings the machine back to IDLE and
        // records the parking point.
        shadowOf(locationManager()).simulateLocation(fix(48.86, 0f, 5f));
        fireNextAlarm();
        assertEquals("IDLE", ActivityStateMachine.getInstance().getStateName());
        assertTrue(notifications().contains("Arriv\u00e9e en voiture"));
        assertEquals(48.86, ActivityHistory.getLastEntry(app).getLatitude(), 1e-9);
        // Stopping here keeps the running SDK from affecting the next test.
        predictIO.stop();
    }

    @Test
    public void statusChecksRunInOrder() throws Exception {
        PredictIO predictIO = PredictIO.getInstance(app);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PIOMainService.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        predictIO.stop();
        // With the service listed as running, the status is ACTIVE even after stop, so the status
        // is read from the running-service list.
        assertEquals(PredictIOStatus.ACTIVE, predictIO.getStatus());
        shadowOf(activityManager).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        assertEquals(PredictIOStatus.IN_ACTIVE, predictIO.getStatus());

        predictIO.start(null);
        shadowOf(locationManager()).setLocationEnabled(false);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        // All three faults are present at once here, and each following step clears one of them.
        assertEquals(PredictIOStatus.LOCATION_DISABLED, predictIO.getStatus());
        shadowOf(locationManager()).setLocationEnabled(true);
        assertEquals(PredictIOStatus.AIRPLANE_MODE_ENABLED, predictIO.getStatus());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertEquals(PredictIOStatus.INSUFFICIENT_PERMISSION, predictIO.getStatus());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        assertEquals(PredictIOStatus.IN_ACTIVE, predictIO.getStatus());
        predictIO.stop();
    }

    @Test
    public void precisionChosenIsKeptAcrossStopAndStart() throws Exception {
        PredictIO predictIO = PredictIO.getInstance(app);
        predictIO.setPrecision(PrecisionMode.LOW);
        predictIO.stop();
        predictIO.start(null);
        // The precision survives stop and start and is also stored in AppSettings as not high.
        assertEquals(PrecisionMode.LOW, predictIO.getPrecision());
        assertFalse(AppSettings.getInstance(app).isHighPrecision());
        // HIGH is set back before stopping so the next test starts from it.
        predictIO.setPrecision(PrecisionMode.HIGH);
        predictIO.stop();
    }

    @Test
    public void vacatedIsConfirmedOrCancelledByTrimmedSpeedAndDistance() {
        // speeds 0, 0.5, 1.5, 2, 9 trim to a mean of 1.33 m/s: confirmed without moving
        assertEquals("VACATED_CONFIRMED", vacate(0, 0, 0.5f, 1.5f, 2, 9));
        // slow, and 3 x 5 m after trimming: cancelled
        assertEquals("IDLE", vacate(5, 0, 0, 0.3f, 0.5f, 9));
        // as slow, but 3 x 20 m is over 50 m: confirmed
        assertEquals("VACATED_CONFIRMED", vacate(20, 0, 0, 0.3f, 0.5f, 9));
        // One event per vacate call: the first and third departures are confirmed, the second is
        // cancelled.
        assertEquals("[departed, departureCanceled, departed]", heard.toString());
    }

    @Test
    public void recordsGroupInClustersOfThreeAndMore() {
        LinkedList<ActivityRecord> records = new LinkedList<>();
        // A fixed weekday time, so the grouping does not depend on when the test runs.
        long time = weekdayAt(9);
        for (double lat : new double[] {10.0, 30.0, 10.001, 10.0025, 30.001}) {
            records.add(new ActivityRecord(lat, 20.0, time));
        }
        // The three records near latitude 10 form one cluster; the two near 30 stay below three
        // and form none.
        List<LocationCluster> clusters = ActivityGrouper.groupActivities(records);
        assertEquals(1, clusters.size());
        assertEquals(3, clusters.get(0).getLocationCount());
        // A null list gives an empty list, not null.
        assertTrue(ActivityGrouper.groupActivities(null).isEmpty());
    }

    @Test
    public void clusterCentreIsTheBoxMiddleAndParkingKeepsItsPoint() {
        long time = weekdayAt(9);
        LocationCluster cluster = new LocationCluster(LocationCluster.ClusterType.OTHER, new ActivityRecord(10.0, 20.0, time));
        assertTrue(cluster.addLocation(new ActivityRecord(10.001, 20.0, time), time));
        // Both records fall within the cluster's radius, so addLocation accepts them.
        assertTrue(cluster.addLocation(new ActivityRecord(10.0025, 20.0, time), time));
        // the first record stays where it was: box 10.0..10.0025
        assertEquals(10.00125, cluster.getCenterLatLng().latitude, 1e-9);
        // The mean, 30.0035 / 3 = 10.0011667, differs from the box middle 10.00125, so the two
        // centres are computed in different ways.
        assertEquals((10.0 + 10.001 + 10.0025) / 3, cluster.getMeanLatLng().latitude, 1e-9);
        assertEquals(0.01f, cluster.getTypeRadius(), 0f);

        ActivityRecord point = new ActivityRecord(1.0, 2.0, time);
        LocationCluster parking = new LocationCluster(LocationCluster.ClusterType.PARKING, point);
        // A parking cluster keeps the very record it was made from as its mean location.
        assertSame(point, parking.getMeanLocation());
        assertEquals(LocationCluster.parkingRadius, parking.getTypeRadius(), 0f);
    }

    @Test
    public void tripSegmentGoesThroughAParcel() {
        Location departure = fix(48.85, 3f, 6f);
        Parcel parcel = Parcel.obtain();
        new PIOTripSegment("id", new Date(1000L), departure, null, null, TransportationMode.CAR).writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, or the read would begin after the
        // written data.
        parcel.setDataPosition(0);
        PIOTripSegment read = PIOTripSegment.CREATOR.createFromParcel(parcel);
        assertEquals("id", read.UUID);
        assertEquals(1000L, read.departureTime.getTime());
        assertEquals(48.85, read.departureLocation.getLatitude(), 0);
        // The null arrival time and location come back as null.
        assertNull(read.arrivalTime);
        assertNull(read.arrivalLocation);
        assertEquals(TransportationMode.CAR, read.transportationMode);
    }

    @Test
    public void recorderSendsItsMetricsOnce() {
        List<SDKEventMetrics> sent = new ArrayList<>();
        PBRecorder recorder = PBRecorder.getInstance();
        // Every metrics object the recorder sends lands in sent, so a count of one shows it sends
        // only once.
        recorder.setListener(sent::add);
        recorder.startRecording();
        SdkController.setSearchEnabled(app, true);
        ActivityStateMachine machine = ActivityStateMachine.getInstance();
        for (int i = 0; i < 2; i++) {
            // driving again after a tentative park, search on: one more search
            machine.changeState(app, ActivityStateMachine.STATE_PARKED_UNCONFIRMED, false);
            machine.onActivity(app, new DetectedActivity(DetectedActivity.IN_VEHICLE, 90));
            // After a reset the old machine is no longer the SDK's, so the next pass fetches the
            // new one.
            SdkController.reset(app);
            machine = ActivityStateMachine.getInstance();
        }
        SessionManager.getInstance().confirmParking(app);
        recorder.stopRecording();
        assertEquals(1, sent.size());
        // The two passes are expected to give a final score of 2.0, and the prediction value
        // returns to 0 once recording stops.
        assertEquals(2.0, sent.get(0).finalScore, 0);
        assertTrue(sent.get(0).peekTime >= sent.get(0).finalSearchStartTime);
        assertEquals(0.0, recorder.getSearchPredictionValue(), 0);
    }

    /** Runs VACATED_UNCONFIRMED over six fixes step meters apart with the given speeds, then decides. */
    private String vacate(double step, float... speeds) {
        SdkController.reset(app);
        // A new Recorder fills the shared heard list with this run's events.
        PredictIO.getInstance(app).setListener(new Recorder());
        ActivityStateMachine machine = ActivityStateMachine.getInstance();
        machine.changeState(app, ActivityStateMachine.STATE_VACATED_UNCONFIRMED, false);
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i <= speeds.length; i++) {
            machine.onLocation(app, () -> { }, fix(48.85 + i * step / 111195.0, i == 0 ? 0 : speeds[i - 1], 8f), handler, "STARTING_POINT");
        }
        // onStart is what makes the machine decide between confirming and cancelling the
        // departure.
        machine.onStart(app);
        return machine.getStateName();
    }

    private Intent activity(int type) {
        // This extra key is where Play services' ActivityRecognitionResult is expected in the
        // intent; the confidence is 90.
        return new Intent(app, PIOMainService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
    }

    /**
     * Every fix sits at longitude 2.35 and varies only in latitude, speed and accuracy.
     */
    private static Location fix(double latitude, float speed, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        // Wall time and elapsed realtime are both set to now, so the fix reads as fresh by either
        // clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest scheduled alarm, then runs the main-looper work it posts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a notification with no text into "null" rather than failing.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private static long weekdayAt(int hour) {
        // set() leaves the current milliseconds in place, so the result can vary within one second
        // between calls.
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 4, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Records only departures, cancelled departures and arrivals; the other callbacks are ignored.
     */
    private class Recorder implements PredictIOListener {
        public void departed(PIOTripSegment segment) { heard.add("departed"); }
        public void departureCanceled() { heard.add("departureCanceled"); }
        public void searchingInPerimeter(Location location) { }
        public void arrivalSuspected(PIOTripSegment segment) { }
        public void arrived(PIOTripSegment segment) { heard.add("arrived"); }
        public void didUpdateLocation(Location location) { }
        public void transportationMode(PIOTripSegment segment) { }
    }
}
