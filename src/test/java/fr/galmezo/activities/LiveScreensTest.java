/*
 * Tests the vehicle choice, the live trip screens and the manual trip save against the recording
 * service running inside Robolectric. Live tests start the service with its start action, bind the
 * live activity to that same instance, then post SEE arrays to the handlers ComputeManager holds
 * and read the live pager's current page back. Each test runs in the French locale with location
 * permissions granted; afterwards the service is killed if the test still holds it, and the test
 * waits until its static instance is cleared, so the next test builds its own.
 */
package fr.galmezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import fr.galmezo.ComputeManager;
import fr.galmezo.GecoApp;
import fr.galmezo.GecoLocation;
import fr.galmezo.GecoTestBase;
import fr.galmezo.R;
import fr.galmezo.fragments.live.LiveGraphicFragment;
import fr.galmezo.fragments.live.LiveMainFragment;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.service.GecoServiceNew;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.IOWebService;
import fr.galmezo.views.GraphicView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * J11 (choose a vehicle and start), J13 (live screens fed by the recording service), J15 (save a
 * trip by hand), and the live figures' rules.
 */
public class LiveScreensTest extends GecoTestBase {

    private Application app;
    /**
     * Set by openLive so stopService can kill it; null when no service was opened or when the
     * test's own stop action already ended it.
     */
    private GecoServiceNew service;
    /**
     * Saved before the test and restored after, since several tests change the default locale.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // French units are the baseline asserted by the live tests; tests switch to the US or
        // Brazilian locale where they check other units.
        Locale.setDefault(Locale.FRANCE);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopService() throws Exception {
        if (service != null) {
            // The await below also runs when no service was opened, so a test only ends once no
            // instance is left.
            service.kill();
        }
        await(() -> GecoServiceNew.getInstance() == null);
        Locale.setDefault(locale);
    }

    @Test
    public void goStartsTheTripWithTheChosenVehicle() {
        GoActivity go = Robolectric.setupActivity(GoActivity.class);
        // The second vehicle of the list is expected in the vehicle2 slot of the pager's first
        // page.
        Vehicle berline = go.getVehicles().get(1);
        ViewPager pager = (ViewPager) go.findViewById(R.id.vehicle_pager);
        TextView slot = (TextView) pager.getChildAt(0).findViewById(R.id.vehicle2);
        assertEquals("Berline", slot.getText().toString());
        slot.performClick();
        // Tapping a slot stores that vehicle's id in the gecoprefs preferences and selects its
        // index before any trip starts.
        assertEquals(berline.getIds(), app.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE).getInt("vehicleidpreference", -1));
        assertEquals(1, go.getSelectedVehicle().getIndex());

        go.findViewById(R.id.start_button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GecoServiceNew.actionStart, started.getAction());
        assertTrue(started.getBooleanExtra("launchFromApp", false));
        assertEquals(LiveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(go.isFinishing());
    }

    @Test
    public void liveShowsTheServiceUpdatesAndClosesWithTheTrip() throws Exception {
        // Reads the vehicle the preferences hold as chosen and sets an automatic gearbox, which
        // makes the live gear field show D instead of a number.
        Vehicle chosen = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForId(
                app.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE).getInt("vehicleidpreference", -1));
        chosen.setBoiteVitesse("Automatique");
        GecoApp.getInstance().getDbhelper().getVehicleDao().update(chosen);
        LiveActivity live = openLive();
        final TextView vitesse = (TextView) page(live).findViewById(R.id.live_vitesse);
        // Before any fix the service reports bad GPS and the live page shows the no-GPS view.
        await(() -> live.isBadGps());
        assertEquals(View.VISIBLE, page(live).findViewById(R.id.nogps).getVisibility());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setAccuracy(5);
        // 10 m/s times 3.6 gives the 36 km/h text awaited below.
        fix.setSpeed(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        await(() -> "36 km/h".equals(vitesse.getText().toString()));
        assertEquals(View.GONE, page(live).findViewById(R.id.nogps).getVisibility());
        assertEquals("D", text(page(live), R.id.live_rapport)); // automatic gearbox

        // the notification's stop action ends the trip, and the live screen with it
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The stop action's saved intent is replayed into onStartCommand with start id 2, after
        // the start id 1 used by openLive.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        await(() -> live.isFinishing());
        // Cleared so stopService skips kill and only waits for the stopped instance to go.
        service = null;
    }

    @Test
    public void liveClassNoteAndGearRules() throws Exception {
        LiveActivity live = openLive();
        assertTrue(main(live).getAdapter().getCurrent().getUserVisibleHint());
        // Indices left unset stay zero; here class 2 shows B in the B colour, note 7.46 is
        // formatted with %2.1f, and gear -1 shows D.
        double[] see = new double[36];
        see[15] = 2;   // classe du dernier sous-déplacement
        see[25] = 7.46; // sa note
        see[2] = -1;    // boîte automatique
        update(see);
        assertEquals("B", text(page(live), R.id.live_classe));
        assertEquals(app.getResources().getColor(R.color.B), ((TextView) page(live).findViewById(R.id.live_classe)).getCurrentTextColor());
        assertEquals(String.format("%2.1f", 7.46), text(page(live), R.id.live_note));
        assertEquals("D", text(page(live), R.id.live_rapport));

        // Class 6 shows no letter but keeps the A colour, note 11 shows a dash and gear 3 shows 3;
        // getNote reads B with index 17 at 2 and UNKNOWN once it is 7.
        see[15] = 6;
        see[25] = 11;
        see[2] = 3;
        see[17] = 2;
        update(see);
        assertEquals("", text(page(live), R.id.live_classe));
        assertEquals(app.getResources().getColor(R.color.A), ((TextView) page(live).findViewById(R.id.live_classe)).getCurrentTextColor());
        assertEquals("-", text(page(live), R.id.live_note));
        assertEquals("3", text(page(live), R.id.live_rapport));
        assertEquals(GecoStatic.NOTE.B, live.getNote());
        see[17] = 7;
        update(see);
        assertEquals(GecoStatic.NOTE.UNKNOWN, live.getNote());
    }

    @Test
    public void liveUnitsFollowTheLocale() throws Exception {
        LiveActivity live = openLive();
        double[] see = new double[36];
        // Index 1 at 50 shows 50 km/h in France; in the US locale index 3 at 12500 m shows 7.8 mi
        // (12.5 / 1.609 = 7.77) and index 4 at 100 shows 62 MPH (100 / 1.609 = 62.1).
        see[1] = 50;
        see[3] = 12500;
        see[4] = 100;
        update(see);
        assertEquals("50 km/h", text(page(live), R.id.live_vitesse));
        ((ViewPager) live.findViewById(R.id.live_viewPager)).setCurrentItem(1, false);
        Locale.setDefault(Locale.US);
        update(see);
        assertEquals("7.8 mi", text(page(live), R.id.analyse_distance));
        assertEquals("62 MPH", text(page(live), R.id.analyse_vitesse_moyenne));

        // graph page: yards and MPH, measured and optimal curves drawn once loaded
        see[5] = 500;
        // On the graph page index 5 at 500 m shows 546 yards (500 / 0.9144 = 546.8, cut down) and
        // index 8 at 90 shows 55 MPH (90 / 1.609 = 55.9, also cut down).
        see[8] = 90;
        ((ViewPager) live.findViewById(R.id.live_viewPager)).setCurrentItem(2, false);
        update(see);
        final View graph = page(live);
        // The graph page loads its data in the background, so its text is awaited instead of read
        // after a single idle.
        await(() -> "55 MPH".equals(text(graph, R.id.textView1)));
        assertEquals("546", text(graph, R.id.vitesse_troncon));
        assertTrue(((ViewGroup) graph.findViewById(R.id.graph)).getChildAt(0) instanceof GraphicView);

        // a load that ends once the page has left the activity changes nothing
        LiveGraphicFragment graphPage = (LiveGraphicFragment) main(live).getAdapter().getCurrent();
        // commitNow removes the page at once, so the null load result arrives to a fragment that
        // has left the activity; the test passes if that call throws nothing.
        graphPage.getFragmentManager().beginTransaction().remove(graphPage).commitNow();
        graphPage.onLoadFinished(null, null);
    }

    /** In Brazil the consumption is kept in km/l and sent in l/100 km. */
    @Test
    public void saveTripPostsTheNamedTrip() throws Exception {
        // The Brazilian locale routes the vehicle's consumption through the km/l to l/100 km
        // conversion checked at the end.
        Locale.setDefault(new Locale("pt", "BR"));
        // A nanoTime-based email keeps each run's driver new on the shared server.
        String mail = "save-" + System.nanoTime() + "@test.fr";
        IOWebService ws = IOWebService.getInstance();
        ws.postDriver(mail, "pw", "Save");
        GecoApp.getInstance().setEmail(mail);
        GecoApp.getInstance().setPasswd("pw");
        Vehicle vehicle = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForAll().get(0);
        double[] see = new double[36];
        see[3] = 2500;
        see[20] = 7.5;
        GecoLocation loc = new GecoLocation(see);
        loc.setDispinprogress(1);
        loc.setSubdispnb(1);
        // The static list is replaced rather than appended to, so locations from earlier tests do
        // not reach this trip.
        ComputeManager.geolocations = new ArrayList<>();
        ComputeManager.geolocations.add(loc);
        // The log name, the vehicle and the last SEE array reach the activity only through these
        // extras.
        Intent intent = new Intent(app, SaveTripActivity.class).putExtra(GecoStatic.LOG_DATA_EXTRA, "Trip_1")
                .putExtra(GecoStatic.VEHICLE_EXTRA, vehicle).putExtra(GecoStatic.LAST_SEE_EXTRA, see);
        final SaveTripActivity save = Robolectric.buildActivity(SaveTripActivity.class, intent).setup().get();
        assertEquals("Citadine", text(save.getWindow().getDecorView(), R.id.save_vehicle));

        ((EditText) save.findViewById(R.id.save_name)).setText("Maison - Travail");
        save.findViewById(R.id.save_button).performClick();
        // The save posts in the background and finishes the activity when done, so finishing is
        // awaited.
        await(() -> save.isFinishing());
        Trip trip = GecoApp.getInstance().getDbhelper().getTripDao().queryForAll().get(0);
        assertEquals("Maison - Travail", trip.getTitle());
        assertNotNull(trip.getTrajId());
        // Logs this driver in before asking the server for the posted trip's details.
        ws.postLogin(mail, "pw");
        JsonObject posted = JsonParser.parseString(ws.getStringFromURL(GecoStatic.GET_TRIP_DETAILS_URL + trip.getTrajId())).getAsJsonObject();
        // 100 divided by the stored consumption: a vehicle stored at 20 km/l, for example, is
        // expected to be sent as 5.0.
        assertEquals(String.valueOf(100 / Float.parseFloat(vehicle.getConsommation())),
                posted.getAsJsonObject("data").getAsJsonObject("vehicleServer").get("carConsumption").getAsString());
    }

    /**
     * Starts the recording service as its start action does and opens the live screen bound to it.
     */
    private LiveActivity openLive() {
        // Built by the controller so the test holds the very instance it later stops, started with
        // start id 1.
        ServiceController<GecoServiceNew> controller = Robolectric.buildService(GecoServiceNew.class,
                new Intent(app, GecoServiceNew.class).setAction(GecoServiceNew.actionStart)).create().startCommand(0, 1);
        service = controller.get();
        // Binding answers with this instance's binder, so the live activity talks to the service
        // the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GecoServiceNew.class), service.onBind(null));
        LiveActivity live = Robolectric.setupActivity(LiveActivity.class);
        // Lets the bind connection and the first layout run before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    /** Hands SEE values to the service's handlers, as ComputeManager does on each fix. */
    private void update(double[] see) {
        // Value is an inner class and needs a ComputeManager instance; the array is cloned so the
        // test can change see for the next update without touching a sent message.
        ComputeManager.Value value = ComputeManager.getInstance(app).new Value();
        value.LAST_SEE = see.clone();
        // The handler list is copied first, so a handler registering or leaving during the sends
        // cannot disturb the loop.
        for (Handler h : new ArrayList<>(ComputeManager.getHandlers())) {
            h.sendMessage(h.obtainMessage(ComputeManager.UPDATE, value));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LiveMainFragment main(LiveActivity live) {
        return (LiveMainFragment) live.getSupportFragmentManager().findFragmentByTag("live_main");
    }

    /** The live page on screen. */
    private static View page(LiveActivity live) {
        // Follows the pager, so after setCurrentItem the same helper reads the newly shown page.
        return main(live).getAdapter().getCurrent().getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
