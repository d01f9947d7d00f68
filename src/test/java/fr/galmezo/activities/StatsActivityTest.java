/*
 * Robolectric tests for the history screen and its row adapter. The first test posts two trips to
 * the test server `ws` and stores two local trips, one carrying the trajId of a posted trip. It
 * then opens the stats screen from home's footer and checks the merged list order, the ranking
 * text, a trip's details and a delete that reaches the server. The second test builds single
 * HistoricAdapter rows under the French and US locales. Small helpers build Trip objects and read
 * the views back.
 */
package fr.galmezo.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.ScreenTestBase;
import fr.galmezo.adapters.HistoricAdapter;
import fr.galmezo.objects.Trip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: history newest first with the server's missing trips, ranking, trip page and delete; then
 * the rows' face, class and date rules.
 */
public class StatsActivityTest extends ScreenTestBase {

    @Test
    public void historyFilledFromServerOpensTripAndDeletesIt() {
        String mail = newDriver();
        GecoApp app = GecoApp.getInstance();
        // The trajId of this first posted trip is kept so that the local "Phone new" trip can
        // point at it; the list expected below holds that trip only once.
        String known = ws.postData(app, tripData(mail, "6.0", "2024-06-01-08-00-00")).getUserInfos().getTrajId();
        ws.postData(app, tripData(mail, "8.0", "2024-05-01-08-00-00"));
        // A local-only trip with no trajId, dated April, so it is the oldest and must come last.
        app.getDbhelper().getTripDao().create(trip("Phone old", 3.0, "2024-04-01-08-00-00", null));
        app.getDbhelper().getTripDao().create(trip("Phone new", 6.0, "2024-06-01-08-00-00", known));

        GecoActivity home = start();
        tap(home, R.id.footer_stats);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The screen is built from the intent home actually fired, so it gets whatever home put in
        // it.
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, next).setup().get();
        idle();
        View page = stats.getWindow().getDecorView();

        // Newest first: June, then May (the posted trip missing locally, under its server title),
        // then April.
        assertEquals(Arrays.asList("Phone new", "Lyon - Paris", "Phone old"), titles(stats));
        // 7.0 is the mean of the two posted scores, 6.0 and 8.0; with the local 3.0 trip in it, no
        // mean of these trips gives 7.0.
        assertTrue(text(page, R.id.stats_ranking).endsWith("Note moyenne : 7.0"));

        ListView list = (ListView) stats.findViewById(R.id.stats_trip_list);
        // Position 1 is the server-only trip from the list above, whose details are expected to
        // show its acceleration.
        list.performItemClick(null, 1, 1);
        idle();
        assertTrue(text(page, R.id.trip_details).contains("Accélération : 4"));

        // Deleting the opened trip takes it out of the list and off the server, which keeps 1 of
        // the 2 posted trips.
        tap(stats, R.id.trip_delete_bt);
        assertEquals(Arrays.asList("Phone new", "Phone old"), titles(stats));
        assertEquals(1, ws.getSavedTripList(mail, "pw").size());
    }

    /** Face by score band, class letter from the truncated class, date by locale. */
    @Test
    public void rowRules() {
        // The default locale is kept so that the finally block restores it for later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // A score of 4.9 sits just under 5.0 and gets the bad face. Class 2.9 truncates to 2
            // and shows "B", and the French locale writes the date as day/month and the decimal
            // with a comma.
            View bad = row(trip("t", 4.9, "2024-05-01-08-30-00", null), 2.9, 10);
            assertEquals(R.drawable.picto_bad, face(bad));
            assertEquals("B", text(bad, R.id.classe_textView));
            assertEquals("01/05/2024 à 08:30", text(bad, R.id.trip_date_textView));
            assertEquals("10,0", text(bad, R.id.distance_textView));

            Locale.setDefault(Locale.US);
            // A score of exactly 5.0 already gets the medium face. Class 6 shows no letter, and
            // the same distance of 10 now reads 6.2, so the shown figure depends on the locale,
            // not only its decimal mark.
            View medium = row(trip("t", 5.0, "2024-05-01-08-30-00", null), 6, 10);
            assertEquals(R.drawable.picto_medium, face(medium));
            assertEquals("", text(medium, R.id.classe_textView));
            assertEquals("08:30 - 05/01/2024", text(medium, R.id.trip_date_textView));
            assertEquals("6.2", text(medium, R.id.distance_textView));
            assertEquals(R.drawable.picto_good, face(row(trip("t", 8.0, "2024-05-01-08-30-00", null), 1, 1)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Sets class and distance on the trip, then asks a fresh adapter for row 0 with no view to
     * reuse and no parent.
     */
    private static View row(Trip trip, double classe, double distance) {
        trip.setClasseEnergetiqueTrajet(classe);
        trip.setDistance(distance);
        List<Trip> trips = new ArrayList<>(Arrays.asList(trip));
        return new HistoricAdapter(GecoApp.getInstance(), trips).getView(0, null, null);
    }

    private static int face(View row) {
        // Robolectric records the resource each drawable was made from, so a face is compared as
        // an R.drawable id.
        return shadowOf(((ImageView) row.findViewById(R.id.face_imageView)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Titles in adapter order, which is the order the screen shows.
     */
    private static List<String> titles(StatsActivity stats) {
        ListView list = (ListView) stats.findViewById(R.id.stats_trip_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Trip) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static Trip trip(String title, double score, String date, String trajId) {
        Trip trip = new Trip();
        trip.setTitle(title);
        trip.setScore(score);
        trip.setDate(date);
        trip.setTrajId(trajId);
        trip.setPathFile("local");
        return trip;
    }
}
