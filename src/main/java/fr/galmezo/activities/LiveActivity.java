package fr.galmezo.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import fr.galmezo.ComputeManager;
import fr.galmezo.ComputeManager.Value;
import fr.galmezo.R;
import fr.galmezo.fragments.live.LiveMainFragment;
import fr.galmezo.service.GecoServiceNew;
import fr.galmezo.utils.GecoStatic;

/**
 * Live screen of a trip being recorded. It binds the recording service, receives its updates,
 * keeps the last SEE values for the pages of LiveMainFragment and closes when the service ends
 * the trip (message 4).
 */
public class LiveActivity extends FragmentActivity {

    private GecoServiceNew service;
    private Value value;
    private boolean badGps = false;
    private LiveMainFragment mainFragment;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                finish();
                return;
            }
            if (msg.what == ComputeManager.UPDATE) {
                value = (Value) msg.obj;
                badGps = false;
            } else if (msg.what == ComputeManager.BAD) {
                badGps = true;
            }
            mainFragment.updateFragments();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The instance is null when no trip is being recorded.
            service = ((GecoServiceNew.LocalBinder) binder).getInstance();
            if (service == null) {
                finish();
            } else {
                service.addHandler(handler);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        mainFragment = (LiveMainFragment) getSupportFragmentManager().findFragmentByTag("live_main");
        bindService(new Intent(this, GecoServiceNew.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.removeServiceHandler();
        }
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * @param i position of the figure among the SEE values, counted from 1: getDoubleValue(i) is
     *          LAST_SEE[i - 1], so the GecoStatic indexes (counted from 0) are read at index + 1
     * @return the figure of the last update, 0 before the first one
     */
    public double getDoubleValue(int i) {
        return value == null ? 0 : value.LAST_SEE[i - 1];
    }

    /**
     * @return the figure at position i (see getDoubleValue) as a whole number, e.g. "-1"
     */
    public String getStringValue(int i) {
        return String.valueOf((int) getDoubleValue(i));
    }

    /**
     * @return the energy evolution of the last sub-trip as a letter: 1 is A to 6 is F, any other
     * value UNKNOWN
     */
    public GecoStatic.NOTE getNote() {
        int note = (int) getDoubleValue(GecoStatic.EVOLUTION_ENERGETIQUE_DERNIER_SOUS_DEPLACEMENT + 1);
        return note >= 1 && note <= 6 ? GecoStatic.NOTE.values()[note - 1] : GecoStatic.NOTE.UNKNOWN;
    }

    /**
     * @return true from a BAD message (no GPS fix) until the next update
     */
    public boolean isBadGps() {
        return badGps;
    }
}
