package fr.galmezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.service.GecoServiceNew;
import fr.galmezo.utils.GecoStatic;

import java.util.List;

/**
 * Screen for choosing the vehicle and the passengers before a trip started by hand. It hosts
 * GoFragment; its start button starts the recording service and opens the live screen.
 */
public class GoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go);
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(GoActivity.this, GecoServiceNew.class)
                        .setAction(GecoServiceNew.actionStart).putExtra("launchFromApp", true));
                startActivity(new Intent(GoActivity.this, LiveActivity.class));
                finish();
            }
        });
    }

    /**
     * @return the vehicles of the database, each one carrying its position in the list as index
     */
    public List<Vehicle> getVehicles() {
        List<Vehicle> vehicles = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForAll();
        for (int i = 0; i < vehicles.size(); i++) {
            vehicles.get(i).setIndex(i);
        }
        return vehicles;
    }

    /**
     * @return the vehicle stored under vehicleidpreference, with its index, or null if none is
     */
    public Vehicle getSelectedVehicle() {
        int id = getSharedPreferences(GecoStatic.GECO_PREFS, MODE_PRIVATE).getInt(GecoStatic.VEHICLE_ID_PREFERENCE, -1);
        for (Vehicle v : getVehicles()) {
            if (v.getIds() == id) {
                return v;
            }
        }
        return null;
    }
}
