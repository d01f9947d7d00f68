package fr.galmezo.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.objects.VehiclesInfos;
import fr.galmezo.utils.GecoStatic;

import java.util.List;

/**
 * Page of one vehicle: its name, type, engine and gearbox (the choices of vehicles_infos_db),
 * power, mass and consumption. Saves the vehicle given by setVehicle, or a new one, and deletes it
 * unless it is the one chosen for trips.
 */
public class ProfileAddVehicleFragment extends GecoFragment {

    private Vehicle vehicle;
    private boolean deleteShown = true;

    /**
     * The vehicle shown and edited; without one the page creates a vehicle.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Shows or hides the delete button (shown by default).
     */
    public void showDeleteBt(boolean show) {
        deleteShown = show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_add_vehicle, container, false);
        if (vehicle == null) {
            vehicle = new Vehicle();
        }
        VehiclesInfos infos = GecoApp.getInstance().getVehicleInfos();

        final EditText name = (EditText) v.findViewById(R.id.vehicle_name_edit);
        final Spinner type = initSpinner(v, R.id.vehicle_type_spinner, infos.getTypes(), vehicle.getType());
        final Spinner engine = initSpinner(v, R.id.vehicle_engine_spinner, infos.getEngines(), vehicle.getMotorisation());
        final Spinner gearbox = initSpinner(v, R.id.vehicle_gearbox_spinner, infos.getGearboxes(), vehicle.getBoiteVitesse());
        final EditText power = (EditText) v.findViewById(R.id.vehicle_power_edit);
        final EditText mass = (EditText) v.findViewById(R.id.vehicle_mass_edit);
        final EditText consumption = (EditText) v.findViewById(R.id.vehicle_consumption_edit);
        name.setText(vehicle.getName());
        power.setText(vehicle.getPuissance());
        mass.setText(vehicle.getMasse());
        consumption.setText(vehicle.getConsommation());

        v.findViewById(R.id.vehicle_save_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trip computation reads these three as numbers, so none may be left empty.
                if (TextUtils.isEmpty(power.getText()) || TextUtils.isEmpty(mass.getText()) || TextUtils.isEmpty(consumption.getText())) {
                    Toast.makeText(getActivity(), R.string.vehicle_incomplete, Toast.LENGTH_LONG).show();
                    return;
                }
                vehicle.setName(name.getText().toString());
                vehicle.setType((String) type.getSelectedItem());
                vehicle.setMotorisation((String) engine.getSelectedItem());
                vehicle.setBoiteVitesse((String) gearbox.getSelectedItem());
                vehicle.setPuissance(power.getText().toString());
                vehicle.setMasse(mass.getText().toString());
                vehicle.setConsommation(consumption.getText().toString());
                GecoApp.getInstance().getDbhelper().getVehicleDao().createOrUpdate(vehicle);
                getActivity().onBackPressed();
            }
        });

        View delete = v.findViewById(R.id.vehicle_delete_bt);
        // the vehicle chosen for trips can't be deleted
        int chosen = getActivity().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE).getInt(GecoStatic.VEHICLE_ID_PREFERENCE, -1);
        delete.setVisibility(deleteShown && vehicle.getIds() != chosen ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GecoApp.getInstance().getDbhelper().getVehicleDao().delete(vehicle);
                getActivity().onBackPressed();
            }
        });

        setUpHeader(GecoStatic.BACK_POSITION);
        return v;
    }

    /**
     * Fills a spinner with the choices, the vehicle's current one selected when it is among them.
     */
    private Spinner initSpinner(View v, int id, List<String> choices, String current) {
        Spinner spinner = (Spinner) v.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Math.max(0, choices.indexOf(current)));
        return spinner;
    }
}
