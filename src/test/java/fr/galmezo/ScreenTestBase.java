package fr.galmezo;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fr.galmezo.activities.GecoActivity;
import fr.galmezo.utils.IOWebService;

import java.time.Duration;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the app's AsyncTasks run their background part at once, so each tap is
 * followed by the server's answer once the main looper has run.
 */
public abstract class ScreenTestBase extends GecoTestBase {

    protected final IOWebService ws = IOWebService.getInstance();

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the main looper, layout frames included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A new driver on the server whose email and password the app holds; returns the email. */
    protected String newDriver() {
        String mail = "screen-" + UUID.randomUUID() + "@test.fr";
        ws.postDriver(mail, "pw", "Screen");
        GecoApp.getInstance().setEmail(mail);
        GecoApp.getInstance().setPasswd("pw");
        return mail;
    }

    /** The app's start: the launcher activity, shown. */
    protected static GecoActivity start() {
        GecoActivity activity = Robolectric.buildActivity(GecoActivity.class).setup().get();
        idle();
        return activity;
    }
}
