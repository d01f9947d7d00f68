/*
 * Tests the launcher shell: which page fragment and header and footer state show on start, the
 * buttons that swap pages or start other activities, the challenge list loaded from the server,
 * and the device id stored by the application's onCreate. Tests that need the home page first
 * store a login with newDriver, since without one start opens the tutorial.
 */
package fr.galmezo.activities;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.home.CGUFragment;
import fr.galmezo.fragments.home.HomeFragment;
import fr.galmezo.fragments.profile.ProfileFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 (start, header and footer) and J7 (challenges).
 */
public class GecoActivityTest extends ShellTestBase {

    @Test
    public void appStartsOnHomeWithHeaderAndFooter() {
        // Robolectric's application is the instance the activity reports to, so it can be compared
        // with the activity below.
        GecoApp app = (GecoApp) RuntimeEnvironment.getApplication();
        newDriver();
        GecoActivity a = start();
        assertTrue(page(a) instanceof HomeFragment);
        assertEquals(View.VISIBLE, a.getHeaderView().getVisibility());
        assertEquals(View.VISIBLE, a.getFooterView().getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_tutorial).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.header_back).getVisibility());
        assertSame(a, app.getCurrentActivty());
        assertFalse(app.isBackground()); // told by AppLifeCycle
    }

    @Test
    public void deviceIdIsStoredOnFirstStartOnly() {
        GecoApp app = GecoApp.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("gecoprefs", 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Removing the stored id makes the next onCreate act as a first start; the later onCreate,
        // with ANDROID_ID changed to another value, must keep the first one.
        prefs.edit().remove("uniqueidpreference").commit();
        app.onCreate();
        assertEquals("device-1", prefs.getString("uniqueidpreference", ""));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        app.onCreate();
        assertEquals("device-1", prefs.getString("uniqueidpreference", ""));
        // One release for each of the two extra onCreate calls above, on top of the release the
        // base class does after every test.
        OpenHelperManager.releaseHelper();
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void headerAndFooterReachThePages() {
        newDriver();
        GecoActivity a = start();
        tap(a, R.id.header_cgu);
        assertTrue(page(a) instanceof CGUFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_back).getVisibility());
        tap(a, R.id.header_back);
        assertTrue(page(a) instanceof HomeFragment);
        tap(a, R.id.footer_profile);
        assertTrue(page(a) instanceof ProfileFragment);
        // On the profile page the footer's own profile button is disabled.
        assertFalse(a.getFooterView().getProfileImageButton().isEnabled());
        tap(a, R.id.footer_go);
        // Go and stats start other activities rather than swapping fragments, so the check reads
        // the next started intent.
        assertEquals(GoActivity.class.getName(), nextActivity(a));
        tap(a, R.id.footer_stats);
        assertEquals(StatsActivity.class.getName(), nextActivity(a));
    }

    @Test
    public void homeChallengeButtonListsTheServersChallenges() {
        newDriver();
        GecoActivity a = start();
        tap(a, R.id.challenge);
        // The challenge button finishes the launcher; the challenge screen is built from the
        // intent it started, so its list loads from the server as in the app.
        assertTrue(a.isFinishing());
        ChallengeActivity c = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        ListView list = (ListView) c.findViewById(R.id.challenge_list);
        // The server is expected to answer two challenges, the first one's text starting with its
        // title and a newline.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Défi du printemps\n"));
        tap(c, R.id.footer_home);
        assertEquals(GecoActivity.class.getName(), nextActivity(c));
    }
}
