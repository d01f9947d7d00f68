package fr.galmezo.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Finds the iBeacons around the phone with a Bluetooth LE scan of a few seconds.
 */
public class BeaconDetector {

    /**
     * Length of the scan, in milliseconds.
     */
    public static final long SCAN_PERIOD = 5000;

    /**
     * Company identifier of the iBeacon format's owner.
     */
    private static final int APPLE_ID = 0x004C;

    /**
     * Scans for SCAN_PERIOD, then reports every beacon heard once, on the main thread. Without an
     * adapter or a scanner (Bluetooth off) the lists come back empty.
     *
     * @param listener The listener told at the end of the scan
     * @param adapter  The Bluetooth adapter
     */
    public void getNearBeacon(final BluetoothScanFinishedListener listener, BluetoothAdapter adapter) {
        final List<String> uuids = new ArrayList<>();
        final List<String> vendors = new ArrayList<>();
        final List<Integer> majors = new ArrayList<>();
        final List<Integer> minors = new ArrayList<>();
        final List<String> heard = new ArrayList<>();

        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                if (record == null) return;
                SparseArray<byte[]> data = record.getManufacturerSpecificData();
                for (int i = 0; i < data.size(); i++) {
                    // iBeacon frame: 0x02 0x15, 16 bytes of uuid, major and minor on 2 bytes each
                    // (big endian), then the measured power.
                    byte[] frame = data.valueAt(i);
                    if (frame.length < 22 || frame[0] != 0x02 || frame[1] != 0x15) continue;
                    ByteBuffer buffer = ByteBuffer.wrap(frame, 2, 20);
                    String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
                    int major = buffer.getShort() & 0xFFFF;
                    int minor = buffer.getShort() & 0xFFFF;
                    // A beacon advertises many times during the scan; it is listed once.
                    String key = uuid + "/" + major + ":" + minor;
                    if (heard.contains(key)) continue;
                    heard.add(key);
                    uuids.add(uuid);
                    majors.add(major);
                    minors.add(minor);
                    vendors.add(vendorLabel(data.keyAt(i)));
                }
            }
        };

        final BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.startScan(callback);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.stopScan(callback);
                }
                listener.beaconsFound(uuids, vendors, majors, minors);
            }
        }, SCAN_PERIOD);
    }

    /**
     * The vendor's name from its company identifier, followed by a space so that the minor can be
     * appended to it, e.g. "Apple " or "0x0118 ".
     */
    private static String vendorLabel(int companyId) {
        return (companyId == APPLE_ID ? "Apple" : String.format("0x%04X", companyId)) + " ";
    }

    /**
     * Listener told at the end of a scan. The four lists are parallel: the same position is the
     * same beacon.
     */
    public interface BluetoothScanFinishedListener {
        void beaconsFound(List<String> uuids, List<String> vendors, List<Integer> majors, List<Integer> minors);
    }
}
