package fr.galmezo.activities;

import android.content.Intent;

import org.junit.Test;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.utils.GecoStatic;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 (stored login checked at start, newsletter) and J4 (minimum version).
 */
public class StartTasksTest extends ShellTestBase {

    @Test
    public void noStoredLoginAndCurrentVersionShowNoDialog() {
        assertNull(dialog(start()));
    }

    @Test
    public void wrongStoredLoginIsClearedAndOffersTheAccountPage() {
        GecoApp.getInstance().setEmail("nobody-" + UUID.randomUUID() + "@test.fr");
        GecoApp.getInstance().setPasswd("bad");
        GecoActivity a = start();
        assertEquals("", GecoApp.getInstance().getEmail());
        assertEquals(a.getString(R.string.pwd_change), dialogText(a));
        tap(a, R.id.dialog_positive);
        assertNull(dialog(a));
        assertEquals(ProfileDriverActivity.class.getName(), nextActivity(a));
    }

    @Test
    public void rightStoredLoginOffersTheNewsletterOnce() {
        newDriver();
        GecoActivity a = start();
        assertEquals(a.getString(R.string.new_site), dialogText(a));
        tap(a, R.id.dialog_positive);
        assertNull(dialog(a));
        assertNull(dialog(start()));
    }

    @Test
    public void belowTheServersMinimumVersionOffersTheStorePage() {
        GecoApp app = GecoApp.getInstance();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        GecoActivity a = start();
        assertEquals(a.getString(R.string.new_version), dialogText(a));
        tap(a, R.id.dialog_positive);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(GecoStatic.URL_APP_IN_MARKET, store.getDataString());
    }
}
