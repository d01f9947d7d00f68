/*
 * Lets the user pair the app with a nearby Bluetooth beacon and shows the paired one. On creation
 * it reads the stored beacon uuid from the "gecoprefs" preferences. If BLUETOOTH_ADMIN is not
 * granted, it requests the permission, first showing a rationale dialog when Android asks for one.
 * When the permission is held, tapping the add button turns Bluetooth on if it is off, runs a
 * BeaconDetector scan behind a progress dialog and lists the results. Picking a result stores its
 * uuid, major and minor. Bluetooth switched on here is switched off again when the scan reports
 * back.
 */
package fr.galmezo.fragments.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.utils.BeaconDetector;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.views.DialogAlert;

import java.util.List;

public class BeaconFragment extends GecoFragment {

    private BluetoothAdapter mBluetoothAdapter;

    private TextView linkedBeacon;
    /**
     * Set only when this fragment turned Bluetooth on itself, so the scan callback turns off only
     * an adapter it enabled and leaves one the user enabled alone.
     */
    private boolean removeBluetooth = false;

    private static final int REQUEST_ENABLE_BT = 0;
    private static final int PERMISSION_ACCESS_BLUETOOTH = 2;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View mainview = inflater.inflate(R.layout.fragment_beacon, container,false);
        final GecoActivity act = getGecoActivity();
        setUpHeader(GecoStatic.HOME_HELP_POSITION);
        setUpFooter(GecoStatic.REGULAR_POSITION);

        act.displayHeader(true);
        act.displayFooter(false);

        final BluetoothManager bluetoothManager = (BluetoothManager) act.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, which is why the click handler
        // checks mBluetoothAdapter before enabling it.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        linkedBeacon = (TextView) mainview.findViewById(R.id.linked_beacon);

        SharedPreferences preferences = act.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
        // Only the uuid is read back here. After pairing, the label shows "uuid/major:minor", but
        // on the next creation it shows the uuid alone.
        String uuid = preferences.getString("beaconuuidpreferences", "Aucun beacon associé");

        linkedBeacon.setText("Beacon associé :\n" + uuid);

        final BeaconDetector detector = new BeaconDetector() ;
        Button addBeacon = (Button)mainview.findViewById(R.id.add_beacon);
        addBeacon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Without the permission a tap does nothing; the request issued at the end of
                // onCreateView is what obtains it.
                if(ContextCompat.checkSelfPermission(act, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED){
                    if (mBluetoothAdapter!= null && !mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                        removeBluetooth = true;
                    }

                    final ProgressDialog progress = new ProgressDialog(act);
                    progress.setMessage("En recherche de beacons");
                    progress.show();

                    detector.getNearBeacon(new BeaconDetector.BluetoothScanFinishedListener() {
                        @Override
                        public void beaconsFound(final List<String> uuids,final List<String> vendor,final List<Integer> majors,final List<Integer> minors) {
                            progress.dismiss();
                            if (!uuids.isEmpty()){
                                CharSequence array[] = new CharSequence[uuids.size()];
                                int cpt = 0;
                                // Each label is the vendor text with the minor appended, so vendor
                                // "X" with minor 12 reads "X12". The loop walks vendor while the
                                // array is sized from uuids, so the two lists must have the same
                                // length.
                                for (String v : vendor) {
                                    array[cpt] = v + String.valueOf(minors.get(cpt));
                                    cpt ++;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.select_beacon).setItems(array, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    String selected = uuids.get(which);
                                    // which indexes all the parallel lists, so the stored uuid,
                                    // major and minor belong to the tapped row.
                                    SharedPreferences preferences = act.getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = null;
                                    if (preferences != null)
                                        edit = preferences.edit();
                                    if (edit != null) {
                                        edit.putString("beaconuuidpreferences", selected);
                                        edit.putInt("beaconmajorpreferences", majors.get(which));
                                        edit.putInt("beaconminorpreferences", minors.get(which));
                                        edit.commit();
                                    }
                                    linkedBeacon.setText("Beacon associé :\n" + selected+"/"+majors.get(which)+":"+minors.get(which));
                                    }
                                    }
                                );
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            // Runs whether or not beacons were found, and before the user picks
                            // from the list, so Bluetooth is turned off again while the selection
                            // dialog is still open.
                            if (removeBluetooth) {
                                mBluetoothAdapter.disable();
                                removeBluetooth = false;
                            }
                        }
                    }, mBluetoothAdapter);
                }
            }
        });

        // Checked on each view creation. The grant result goes to the activity's permission
        // callback, since the request is made with the activity.
        if(ContextCompat.checkSelfPermission(act, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED){
            // This returns true after an earlier refusal. In that case the explanation is shown
            // in-page and the request is sent only when OK is tapped.
            if(ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.BLUETOOTH_ADMIN)){
                DialogAlert dialog = new DialogAlert(act);
                dialog.build(getString(R.string.bluetooth_permission_rationale),
                    R.string.ok,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.hideDialogOfPage();
                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_ACCESS_BLUETOOTH);
                }
            });
            act.showDialogInPage(dialog);
            } else {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_ACCESS_BLUETOOTH);
            }
        }
        return mainview;
    }
}
