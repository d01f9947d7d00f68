/*
 * START PROGRAM (test source root, not part of the app): starts the app as a phone would, under
 * Robolectric: GecoApp from the manifest, the launcher activity GecoActivity with its start tasks
 * answered by the server replacement on loopback, then saves a PNG of the screen under target/ and
 * prints its path. Its name does not end in Test, so the normal test run skips it; run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package fr.galmezo.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.galmezo.activities.GecoActivity;
import fr.galmezo.stubserver.GecoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server replacement on " + GecoServer.startShared());
        GecoActivity activity = Robolectric.buildActivity(GecoActivity.class).setup().get();
        // the start tasks answer from background threads: let the main looper take their results
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/geco-start.png");
        png.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen of the app: " + png.getAbsolutePath());
    }
}
