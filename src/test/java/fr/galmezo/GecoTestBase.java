package fr.galmezo;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.galmezo.objects.Disp;
import fr.galmezo.objects.TripData;
import fr.galmezo.stubserver.GecoServer;
import fr.galmezo.utils.LogDataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common base of the app's tests: the server replacement runs on loopback (the geco.server
 * setting points HttpManager at it) and ORMLite's static helper is released after each test,
 * since Robolectric makes a new Application for each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GecoTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        GecoServer.startShared();
    }

    @After
    public void releaseHelper() {
        OpenHelperManager.releaseHelper();
    }

    /** Lets the app's threads and the main looper run until the condition holds, ten seconds at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    /** A trip as the app posts it: 12.5 km, scores and classes, two logged points in one sub-trip. */
    protected static TripData tripData(String identification, String note, String date) {
        TripData trip = new TripData();
        trip.setIdentification(identification);
        trip.setTrajLabel("Lyon - Paris");
        trip.setDate(date);
        trip.setNoteTrip(note);
        trip.setdVehTripMesM("12500.000000");
        trip.setvVehMoyTripMesKmh("50.000000");
        trip.setClasseMesTrip("2");
        trip.setClasseOptiTrip("1");
        trip.setNoteAccelTrip("3.5");
        trip.setNoteMainTrip("2.4");
        trip.setNoteDecelTrip("4.0");
        trip.setConsoMesTripGkm("120.0");
        trip.setConsoOptiTripGkm("100.0");
        trip.setRingMinTrip("3");
        trip.setRingMaxTrip("7");
        GecoLocation point = new GecoLocation();
        point.setLatitude(45.75);
        point.setLongitude(4.85);
        Date start = new Date();
        trip.setLogData(LogDataUtils.encodeLogData(point, start).toString() + LogDataUtils.encodeLogData(point, start));
        ArrayList<Disp> disps = new ArrayList<>();
        disps.add(new Disp(note, "1"));
        trip.setDispArray(disps);
        return trip;
    }
}
