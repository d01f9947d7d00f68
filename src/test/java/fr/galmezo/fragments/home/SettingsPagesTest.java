/*
 * Tests for the beacon page and the CGU page, both opened from home's header. Before each test,
 * BLUETOOTH_ADMIN is granted and the shadow adapter is switched on. `hear` and `hearRecord` queue
 * advertisement records as results of the shadow LE scanner. `scanEnds` moves the main looper on
 * by BeaconDetector.SCAN_PERIOD so that the end of the scan runs. The tests check that the chosen
 * beacon is stored in the prefs, that a search finding nothing stores nothing, and how raw frames
 * become four parallel lists.
 */
package fr.galmezo.fragments.home;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.ScreenTestBase;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.utils.BeaconDetector;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 (beacon page, with the scan's frame rules) and J19 (CGU page), reached from home's header.
 */
public class SettingsPagesTest extends ScreenTestBase {

    /**
     * The uuid used for the Apple-made beacon in two tests.
     */
    private static final String UUID_A = "ebefd083-70a2-47c8-9837-e7b5634df541";
    private BluetoothAdapter adapter;

    @Before
    public void bluetooth() {
        GecoApp app = GecoApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void beaconScannedChosenAndStored() {
        // The result is queued before the page starts scanning; the scan returns it when the
        // period ends.
        hear(0x004C, UUID_A, 3, 7, -50);
        GecoActivity activity = start();
        tap(activity, R.id.header_beacon);
        tap(activity, R.id.add_beacon);
        scanEnds();

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, dialog.getItems().length);
        // The label joins vendor and minor: vendor "Apple " (trailing space, as the parallel-lists
        // test shows) plus minor 7 gives "Apple 7".
        assertEquals("Apple 7", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        SharedPreferences prefs = activity.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        assertEquals(UUID_A, prefs.getString("beaconuuidpreferences", null));
        assertEquals(3, prefs.getInt("beaconmajorpreferences", 0));
        assertEquals(7, prefs.getInt("beaconminorpreferences", 0));
        // The linked text shows the stored values as uuid/major:minor.
        assertEquals("Beacon associé :\n" + UUID_A + "/3:7", ((TextView) activity.findViewById(R.id.linked_beacon)).getText().toString());
    }

    /** Bluetooth, off before the search, is turned off again. */
    @Test
    public void noBeaconFoundEndsTheSearchWithoutChoice() {
        // No result is queued in this test, so the scan finds nothing; Bluetooth starts off so the
        // test can check it is turned off again.
        shadowOf(adapter).setEnabled(false);
        GecoActivity activity = start();
        tap(activity, R.id.header_beacon);
        tap(activity, R.id.add_beacon);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        scanEnds();

        assertFalse(progress.isShowing());
        // The progress dialog is still the latest dialog, so no choice dialog was opened.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(activity.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE).contains("beaconuuidpreferences"));
        assertFalse(adapter.isEnabled());
    }

    /** Each beacon once, whoever makes it; frames other than iBeacon are left out. */
    @Test
    public void framesReadIntoParallelLists() {
        hear(0x004C, UUID_A, 3, 7, -50);
        // The same beacon heard again with a weaker rssi must not give a second entry.
        hear(0x004C, UUID_A, 3, 7, -70);
        // Major 65535 is written as the short 0xFFFF; reading it back as 65535 shows it is taken
        // as unsigned.
        hear(0x0118, "801ddf60-a557-43b5-bba1-d4abefc13045", 65535, 1, -60);
        hearRecord(new byte[]{6, (byte) 0xFF, 0x75, 0x00, 0x01, 0x02, 0x03}, -40);
        final List<List<?>> found = new ArrayList<>();
        new BeaconDetector().getNearBeacon(new BeaconDetector.BluetoothScanFinishedListener() {
            @Override
            public void beaconsFound(List<String> uuids, List<String> vendors, List<Integer> majors, List<Integer> minors) {
                found.addAll(Arrays.asList(uuids, vendors, majors, minors));
            }
        }, adapter);
        // Nothing is reported before the scan period has run out.
        assertTrue(found.isEmpty());
        scanEnds();

        // the scanner delivers its results in no set order: the lists stay parallel
        assertEquals(2, found.get(0).size());
        // Exactly two entries, so the other beacon sits at index 1 - a.
        int a = found.get(0).indexOf(UUID_A), b = 1 - a;
        assertEquals("801ddf60-a557-43b5-bba1-d4abefc13045", found.get(0).get(b));
        assertEquals(Arrays.asList("Apple ", 3, 7), Arrays.asList(found.get(1).get(a), found.get(2).get(a), found.get(3).get(a)));
        // For company 0x0118 the vendor is shown as its hex code plus a space.
        assertEquals(Arrays.asList("0x0118 ", 65535, 1), Arrays.asList(found.get(1).get(b), found.get(2).get(b), found.get(3).get(b)));
    }

    @Test
    public void cguShowsItsHtmlText() {
        GecoActivity activity = start();
        tap(activity, R.id.header_cgu);
        String text = ((TextView) activity.findViewById(R.id.cgu_textView)).getText().toString();
        assertTrue(text.startsWith("Conditions générales d'utilisation"));
        // The CGU text is rendered from HTML, so no tag is left in the shown text.
        assertFalse(text.contains("<h2>"));
    }

    private void scanEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BeaconDetector.SCAN_PERIOD));
    }

    /** An iBeacon advertisement: manufacturer data 0x02 0x15, uuid, major, minor, power. */
    private void hear(int company, String uuid, int major, int minor, int rssi) {
        UUID id = UUID.fromString(uuid);
        // 27 bytes: length 26 (the bytes after it), AD type 0xFF (manufacturer data), company id
        // low byte first, prefix 0x02 0x15, 16 uuid bytes, then major and minor big-endian, and
        // one power byte: 1+1+2+2+16+2+2+1 = 27.
        ByteBuffer frame = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xFF)
                .put((byte) company).put((byte) (company >> 8)).put((byte) 0x02).put((byte) 0x15)
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        hearRecord(frame.array(), rssi);
    }

    private void hearRecord(byte[] record, int rssi) {
        // Every result comes from the same device address, so beacons are told apart by their
        // frame content, not by device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), rssi, 0));
    }
}
