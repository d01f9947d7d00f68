package fr.galmezo;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.galmezo.stubserver.GecoServer;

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
}
