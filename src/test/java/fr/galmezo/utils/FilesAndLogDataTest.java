/*
 * Checks the file helpers, the log-data encoder and decoder, the Gson date adapter and the
 * carousel adapters, all on Robolectric's application. Each file test writes under the
 * application's own files directory, held in one shared field, so paths returned by the helpers
 * can be compared with getAbsolutePath. The bitmap test first writes a real PNG so that decoding
 * reads true pixel sizes. The log test encodes two locations, joins them and decodes the result to
 * check which fields survive and how exactly.
 */
package fr.galmezo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fr.galmezo.GecoLocation;
import fr.galmezo.GecoTestBase;
import fr.galmezo.views.carousel.TurnTableCarouselImageView;
import fr.galmezo.views.carousel.TurnTableImageAdapter;
import fr.galmezo.views.carousel.TurnTableImageSelectorAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * J22: FileUtils, LogDataUtils, GsonTypeAdapter and the carousel adapters.
 */
public class FilesAndLogDataTest extends GecoTestBase {

    /**
     * Every file the tests create lives here, so no test touches storage outside the application.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void filesSaveReadSerialiseAndName() {
        File text = new File(dir, "note.txt");
        // The helper answers the absolute path of the file it wrote, which is what the assertion
        // matches.
        assertEquals(text.getAbsolutePath(), FileUtils.saveInFile("première", text));
        // The second save replaces the first text rather than appending to it, so the read-back
        // below is only "été"; reading with an explicit UTF-8 charset keeps the accented letters
        // intact.
        FileUtils.saveInFile("été", text);
        assertEquals("été", FileUtils.getFromFile(text, "UTF-8"));
        // Empty content is expected to give null instead of a path.
        assertNull(FileUtils.saveInFile("", new File(dir, "empty.txt")));

        File object = new File(dir, "list.bin");
        FileUtils.objectToFile(object, new ArrayList<>(Arrays.asList("a", "b")));
        // fileToObject takes a path string, not a File; the result is compared by List equality,
        // so any list type holding "a", "b" in that order passes.
        assertEquals(Arrays.asList("a", "b"), FileUtils.fileToObject(object.getAbsolutePath()));

        // MD5 of "http://x/picture" plus the extension
        assertEquals("bd5475c0b398485219748b0a6606a854.png", FileUtils.createFileNameFromURL("http://x/picture.png"));
        // A URL with no dot has no extension to keep, and the expected name is the empty string
        // rather than an exception.
        assertEquals("", FileUtils.createFileNameFromURL("no-dot"));
    }

    @Test
    public void bitmapSizing() throws Exception {
        File png = new File(dir, "photo.png");
        // The stream is closed before decoding so that every PNG byte is on disk when the file is
        // read.
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // 400x300 into 100x100: sample size max(ceil(4), ceil(3)) = 4
        Bitmap shrunk = FileUtils.getBitmapFromPath(RuntimeEnvironment.getApplication(), png.getAbsolutePath(), 100, 100);
        // 400 / 4 = 100 and 300 / 4 = 75, so the aspect ratio of the source is kept.
        assertEquals(100, shrunk.getWidth());
        assertEquals(75, shrunk.getHeight());
        // A file that does not exist gives null rather than an exception.
        assertNull(FileUtils.shrinkBitmap(new File(dir, "missing.png"), 100, 100));
        // a file uri is read at its path; no image there, or none to resize, gives null
        assertEquals(75, FileUtils.getBitmapFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(png), 100, 100).getHeight());
        assertNull(FileUtils.getBitmapFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(dir, "missing.png")), 100, 100));
        assertNull(FileUtils.resizeBitmap(null, 100, 100));

        // covers the target on both sides: 400x200 to 100x100 gives 200x100
        Bitmap resized = FileUtils.resizeBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100, 100);
        // The scale is max(100/400, 100/200) = 0.5, so 400x200 becomes 200x100 and both sides
        // reach at least 100.
        assertEquals(200, resized.getWidth());
        assertEquals(100, resized.getHeight());
        // Cropping the 200x100 bitmap to 50x50 leaves a height of 50.
        assertEquals(50, FileUtils.cropBitmap(resized, 50, 50).getHeight());
    }

    @Test
    public void logDataRoundTrip() {
        // The trip starts 75 000 ms before now, so the first point's relative time decodes to 75
        // s; the tolerance of 1 absorbs the time between the two now readings.
        Date start = new Date(new Date().getTime() - 75000);
        GecoLocation fast = new GecoLocation();
        fast.setLatitude(48.5);
        fast.setLongitude(-1.25);
        fast.setAltitude(120.5);
        fast.setSpeedEst_km(130);
        GecoLocation slow = new GecoLocation();
        slow.setLatitude(45.75);
        slow.setLongitude(4.85);
        slow.setSpeedEst_km(30.5);
        // The two encoded records are followed by a short trailing fragment, which the decoder
        // must drop, since exactly two points are expected.
        String log = LogDataUtils.encodeLogData(fast, start).toString() + LogDataUtils.encodeLogData(slow, start) + "0123";

        List<GecoLocation> points = LogDataUtils.decodeLogData(log);
        assertEquals(2, points.size());
        GecoLocation first = points.get(0);
        assertEquals(75, first.time, 1);
        // Position is checked to 1e-4 while altitude and speed are checked to 1e-9, so only the
        // coordinates are expected to lose precision through the encoding.
        assertEquals(48.5, first.getLatitude(), 1e-4);
        assertEquals(-1.25, first.getLongitude(), 1e-4);
        assertEquals(120.5, first.getAltitude(), 1e-9);
        assertEquals(130, first.getSpeedEst_km(), 1e-9);
        assertEquals(30.5, points.get(1).getSpeedEst_km(), 1e-9);
        assertEquals(36, points.get(1).getSubdispnb(), 0);
        // A null location encodes to null, and a null log decodes to an empty list, not to null.
        assertNull(LogDataUtils.encodeLogData(null, start));
        assertEquals(0, LogDataUtils.decodeLogData(null).size());
    }

    @Test
    public void gsonDateAdapter() {
        // The serializer writes a Date as an object holding its milliseconds under "$date"; the
        // deserializer reads that shape back and answers null for a plain date string.
        Gson gson = GsonTypeAdapter.getGsonBuilder(GsonTypeAdapter.GsonAdapterType.SERIALIZER).create();
        assertEquals("{\"$date\":1234}", gson.toJson(new Date(1234)));
        Gson reader = GsonTypeAdapter.getGsonBuilder(GsonTypeAdapter.GsonAdapterType.DESERIALIZER).create();
        assertEquals(new Date(1234), reader.fromJson("{\"$date\":1234}", Date.class));
        assertNull(reader.fromJson("\"2024-01-01\"", Date.class));
    }

    @Test
    public void carouselAdaptersMakeOneImageEach() {
        List<ImageView> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
            icon.setImageBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
            icons.add(icon);
        }
        TurnTableImageAdapter reflected = new TurnTableImageAdapter(RuntimeEnvironment.getApplication(), true);
        // The adapter holds no views until init hands it the icons.
        assertEquals(0, reflected.getCount());
        reflected.init(icons);
        assertEquals(3, reflected.getCount());
        TurnTableCarouselImageView third = (TurnTableCarouselImageView) reflected.getView(2, null, null);
        // Asking twice for the same position with no view to reuse returns the same instance, so
        // views are kept per position.
        assertSame(third, reflected.getView(2, null, null));
        // the image, a 4-pixel gap and its lower half flipped below it
        assertEquals(300 + 4, ((BitmapDrawable) third.getDrawable()).getBitmap().getHeight());

        TurnTableImageSelectorAdapter selector = new TurnTableImageSelectorAdapter(RuntimeEnvironment.getApplication(), true);
        selector.init(icons);
        TurnTableCarouselImageView first = (TurnTableCarouselImageView) selector.getView(0, null, null);
        // The selector adapter shows each icon's own drawable unchanged, with no reflection added.
        assertSame(icons.get(0).getDrawable(), first.getDrawable());
    }
}
