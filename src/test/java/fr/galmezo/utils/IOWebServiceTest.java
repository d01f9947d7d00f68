/*
 * Calls each public method of the IOWebService singleton and checks its replies: the strings
 * "true" or "false", null on refusal, or JSON parsed with Gson into the app's objects. The service
 * keeps a session, so a login changes what later calls such as getDriver or registerToGroup
 * answer, and each test logs in before using them. Every account uses a fresh random address so
 * that tests never collide through shared accounts. The trip test posts trips through GecoApp's
 * stored credentials and then lists, details and deletes them.
 */
package fr.galmezo.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import fr.galmezo.GecoApp;
import fr.galmezo.GecoTestBase;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.objects.ImmatResponse;
import fr.galmezo.objects.Ranking;
import fr.galmezo.objects.Trip;
import fr.galmezo.objects.UserResponse;
import fr.galmezo.objects.challenge.Group;
import fr.galmezo.objects.challenge.RegisterDriverGroup;
import fr.galmezo.objects.network.Driver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J21: the public calls of IOWebService against the server replacement, through HttpManager.
 */
public class IOWebServiceTest extends GecoTestBase {

    /**
     * Trip date in year-month-day-hour-minute-second form, shared by every posted trip.
     */
    private static final String DATE = "2024-05-01-08-00-00";

    /**
     * One shared instance, so a session opened by one call carries into the calls after it.
     */
    private final IOWebService ws = IOWebService.getInstance();

    private static String newMail() {
        // A random UUID makes each address unique, so postDriver always meets an address it has
        // not seen before.
        return "ws-" + UUID.randomUUID() + "@test.fr";
    }

    @Test
    public void accountLoginOpensSessionForDriverCalls() {
        String mail = newMail();
        // An empty password creates no account and answers null.
        assertNull(ws.postDriver(mail, "", "Al"));
        assertEquals("true", ws.postDriver(mail, "pw", "Al"));
        assertEquals("true", ws.postDriver(mail, "pw", "Bob")); // its own password: creates nothing
        assertEquals("false", ws.postDriver(mail, "other", "Bob"));

        // Logging out first makes the null from getDriver prove that no session is open; a failed
        // login must leave it that way.
        ws.postLogout();
        assertNull(ws.getDriver());
        assertEquals("false", ws.postLogin(mail, "bad"));
        assertNull(ws.getDriver());
        assertEquals("true", ws.postLogin(mail, "pw"));
        assertTrue(ws.getDriver().contains("\"pseudo\":\"Al\""));

        // After the update only the new password logs in.
        assertEquals("true", ws.updateDriver(mail, "pw2", "Alix"));
        assertEquals("false", ws.postLogin(mail, "pw"));
        assertEquals("true", ws.postLogin(mail, "pw2"));
        assertEquals("true", ws.lostPassword(mail));
        // An unknown address answers "false".
        assertEquals("false", ws.lostPassword(newMail()));
        assertEquals("true", ws.postDevice("device-1"));
        assertEquals("true", ws.postDriverNotificationId(mail, "pw2", "token"));
        assertEquals("true", ws.subscribeNewsletter(mail, "Alix"));
    }

    @Test
    public void groupsAndChallenges() {
        String mail = newMail();
        ws.postDriver(mail, "pw", "Gi");
        // The group and challenge calls below rely on this session.
        ws.postLogin(mail, "pw");
        Gson gson = new Gson();

        // A TypeToken carries the generic list type that Gson cannot learn from List.class.
        List<Group> groups = gson.fromJson(ws.getGroupList(), new TypeToken<List<Group>>() { }.getType());
        assertEquals("G1", groups.get(0).getGroupId());
        RegisterDriverGroup registration = gson.fromJson(ws.registerToGroup("G1"), RegisterDriverGroup.class);
        assertEquals(groups.get(0).getLabel(), registration.getLabel());
        // A fresh registration is expected to be "INSCRIT" with its score visible.
        assertEquals("INSCRIT", registration.getStatus());
        assertTrue(registration.isScoreVisibility());
        assertEquals("true", ws.updateScoreVisibility("G1", false));
        // The visibility change is read back through the driver's registered groups, not through
        // the reply to the update.
        List<RegisterDriverGroup> registered = gson.fromJson(ws.getDriver(), Driver.class).getRegisteredGroups();
        assertEquals(1, registered.size());
        assertFalse(registered.get(0).isScoreVisibility());
        assertEquals("true", ws.unregisterToGroup("G1"));
        // Unregistering a second time answers "false", as the driver is no longer in the group.
        assertEquals("false", ws.unregisterToGroup("G1"));
        // An unknown group id answers null.
        assertNull(ws.registerToGroup("unknown"));

        assertTrue(ws.getChallenge().contains("\"id\":\"C1\""));
        assertEquals("true", ws.getSigninChallengeresponse("C1"));
        // An unknown challenge id answers null rather than "false".
        assertNull(ws.getSigninChallengeresponse("unknown"));
    }

    @Test
    public void postedTripsAreRankedListedDetailedAndDeleted() {
        GecoApp app = GecoApp.getInstance();
        // The activity is built but never created; it only serves as the context for getUserInfo.
        GecoActivity activity = Robolectric.buildActivity(GecoActivity.class).get();
        String a = newMail(), b = newMail();
        ws.postDriver(a, "pw", "A");
        app.setEmail(a);
        // postData takes the driver's credentials from the app, so they are set before the first
        // post.
        app.setPasswd("pw");

        UserResponse first = ws.postData(app, tripData(a, "6.0", DATE));
        assertNull(first.getException());
        String id = first.getUserInfos().getTrajId();
        Ranking before = first.getUserInfos().getRanking();
        assertEquals("6.0", before.getMean());

        // a better driver passes ahead: same mean, one rank lower, one more driver
        app.setEmail("");
        // With the app's email emptied, the 9.0 trip is posted for b only; a's address is then
        // restored so that a's ranking can be read again.
        ws.postData(app, tripData(b, "9.0", DATE));
        app.setEmail(a);
        Ranking after = ws.getUserInfo(activity, null).getUserInfos().getRanking();
        assertEquals("6.0", after.getMean());
        assertEquals(Integer.parseInt(before.getRank()) + 1, Integer.parseInt(after.getRank()));
        assertEquals(Integer.parseInt(before.getTotal()) + 1, Integer.parseInt(after.getTotal()));
        // The mean of the 6.0 and 8.0 trips is (6.0 + 8.0) / 2 = 7.0.
        assertEquals("7.0", ws.postData(app, tripData(a, "8.0", DATE)).getUserInfos().getRanking().getMean());

        ArrayList<Trip> trips = ws.getSavedTripList(a, "pw");
        assertEquals(2, trips.size());
        Trip listed = trips.get(0);
        assertEquals(id, listed.getTrajId());
        assertEquals(6.0, listed.getScore(), 1e-9);
        assertEquals(12.5, listed.getDistance(), 1e-9);

        Trip detailed = ws.getTripDetails(a, "pw", listed);
        assertEquals(Integer.valueOf(4), detailed.getAcceleration());
        // The details include a path file, written under the app's files directory, that holds the
        // trip's two points.
        ArrayList<?> points = (ArrayList<?>) FileUtils.fileToObject(new File(app.getFilesDir(), detailed.getPathFile()));
        assertEquals(2, points.size());

        assertEquals("true", ws.suppressTrip(id, a, "pw"));
        // Deleting the same trip twice answers "false" the second time, and its details then
        // answer null.
        assertEquals("false", ws.suppressTrip(id, a, "pw"));
        assertEquals(1, ws.getSavedTripList(a, "pw").size());
        assertNull(ws.getTripDetails(a, "pw", listed));
    }

    @Test
    public void registrationNumberLookup() {
        Bundle data = new Bundle();
        data.putString("immat_num", "AB-123-CD");
        data.putString("trigram", "REN");
        // The lookup takes the plate number and a three-letter code from the bundle.
        ImmatResponse known = ws.getImmatResponse(data);
        assertEquals("Clio IV", known.getVehicle().getModel());
        assertEquals("Citadine", known.getVehicle().getType());
        assertEquals("Essence", known.getVehicle().getEngine());
        assertEquals("Manuelle", known.getVehicle().getGearBox());
        data.putString("immat_num", "ZZ-999-ZZ");
        // An unknown plate still answers a response object, but one with no vehicle.
        assertNull(ws.getImmatResponse(data).getVehicle());
    }
}
