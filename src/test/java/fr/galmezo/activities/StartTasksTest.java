/*
 * Tests what the launcher shows on start, reading the dialog laid over the page, as the stored
 * login, the server's answers and the app's version code change. One test swaps the server address
 * for a local error page and another lowers the package's version code, each only for that test.
 */
package fr.galmezo.activities;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.utils.GecoStatic;

import java.net.InetSocketAddress;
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
        // A refused stored login is blanked before the dialog shows; its positive button closes
        // the dialog and opens the account page.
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
        // A second start shows no dialog, so accepting the newsletter offer once is remembered.
        assertNull(dialog(start()));
    }

    /** An error page in place of the server's answers: the start goes on and tells of it. */
    @Test
    public void unreadableAnswersShowTheConnectionError() throws Exception {
        // Port 0 lets the system choose a free port, read back below to point geco.server at this
        // server.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", ex -> {
            // Every path answers 200 with an HTML page instead of the server's usual answers, and
            // start is expected to show the connection error dialog.
            byte[] page = "<html><body>Maintenance</body></html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        errorPage.start();
        String server = System.getProperty("geco.server");
        System.setProperty("geco.server", "http://127.0.0.1:" + errorPage.getAddress().getPort());
        try {
            GecoActivity a = start();
            assertEquals(a.getString(R.string.no_internet_connect_error), dialogText(a));
        } finally {
            System.setProperty("geco.server", server);
            errorPage.stop(0);
        }
    }

    @Test
    public void belowTheServersMinimumVersionOffersTheStorePage() {
        GecoApp app = GecoApp.getInstance();
        // Version code 0 puts the app below the server's minimum; the dialog's positive button
        // opens a view intent on the store page.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        GecoActivity a = start();
        assertEquals(a.getString(R.string.new_version), dialogText(a));
        tap(a, R.id.dialog_positive);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(GecoStatic.URL_APP_IN_MARKET, store.getDataString());
    }
}
