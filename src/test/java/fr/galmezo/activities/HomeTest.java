/*
 * Tests the home page's figures: the driver name, score and energy class come from rows written
 * straight into the local database, and position and trend arrow from the server's ranking. A
 * local broadcast makes the page reload after rows change, and setUserInfo is called directly to
 * feed rankings one after another.
 */
package fr.galmezo.activities;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.objects.Driver;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.UserInfo;
import fr.galmezo.utils.GecoStatic;

import static org.junit.Assert.assertEquals;

/**
 * J2: the home page, its score and class after trips, its ranking and trend arrow.
 */
public class HomeTest extends ShellTestBase {

    /**
     * Only score and class are set, the fields the home figures read here.
     */
    private static void addTrip(double score, double classe) {
        Trip trip = new Trip();
        trip.setScore(score);
        trip.setClasseEnergetiqueTrajet(classe);
        GecoApp.getInstance().getDbhelper().getTripDao().create(trip);
    }

    /**
     * The home page listens for this action; idle lets its reload reach the views.
     */
    private static void homeUpdate(GecoActivity a) {
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("broadcasthomeupdate"));
        idle();
    }

    @Test
    public void homeShowsDriverLastTripAndRankingThenRefreshes() throws Exception {
        String mail = newDriver();
        // One posted trip with the driver's email gives the server a ranking for this driver,
        // shown as position 1.
        ws.getStringFromURL(GecoStatic.POST_DATA_URL, "{\"identification\":\"" + mail + "\",\"noteTrip\":\"100\"}");
        GecoApp.getInstance().getDbhelper().getDriverDao().create(new Driver("Paul", null, mail));
        addTrip(15, 1);
        addTrip(12.04, 2.9);
        GecoActivity a = start();
        assertEquals("Paul", text(a, R.id.user_textView));
        // Trips scored 15 then 12.04 show 12.0 with class 2.9 as B; adding 9.36 with class 4 and
        // broadcasting shows 9.4 and D.
        assertEquals("12.0", text(a, R.id.score_textView));
        assertEquals("B", text(a, R.id.classe_textView));
        assertEquals("1", text(a, R.id.position_textView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.arrow_imageView).getVisibility());
        addTrip(9.36, 4);
        homeUpdate(a);
        assertEquals("9.4", text(a, R.id.score_textView));
        assertEquals("D", text(a, R.id.classe_textView));
    }

    @Test
    public void trendArrowComparesConsecutiveRankings() {
        addTrip(10, 1);
        newDriver();
        GecoActivity a = start();
        TextView score = (TextView) a.findViewById(R.id.score_textView);
        int green = a.getResources().getColor(R.color.green), gray = a.getResources().getColor(R.color.gray);
        // The first ranking sets position and total; the score colour then follows how each
        // ranking compares with the one before: gray when mean 50 rank 3 becomes mean 40 rank 4,
        // green when the same ranking repeats.
        a.setUserInfo(info("50", "3", "9"));
        assertEquals("3", text(a, R.id.position_textView));
        assertEquals("9", text(a, R.id.total_users_textView));
        a.setUserInfo(info("40", "4", "9"));
        assertEquals(gray, score.getCurrentTextColor());
        a.setUserInfo(info("40", "4", "9"));
        assertEquals(green, score.getCurrentTextColor());
    }

    /**
     * Goes through Gson so the ranking fields are mapped as they are from the server's JSON.
     */
    private static UserInfo info(String mean, String rank, String total) {
        return new Gson().fromJson("{\"ranking\":{\"mean\":\"" + mean + "\",\"rank\":\"" + rank + "\",\"total\":\""
                + total + "\"}}", UserInfo.class);
    }
}
