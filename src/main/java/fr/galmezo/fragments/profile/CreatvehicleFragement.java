/*
 * Looks up a vehicle by its registration number and trigram and saves what the server returns. A
 * click on search packs both fields into a Bundle, and IOWebService fetches the answer inside an
 * AsyncTask. On the main thread, a vehicle that was found is copied into a new Vehicle and
 * inserted through the local database helper, and then the page closes with a back press.
 */
package fr.galmezo.fragments.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.ImmatResponse;
import fr.galmezo.objects.ImmatVehicle;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.IOWebService;

/**
 * Adds a vehicle from its French registration number: the number and the trigram are looked up on
 * the server, and the vehicle found is saved.
 */
public class CreatvehicleFragement extends GecoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_vehicle, container, false);
        final EditText immat = (EditText) v.findViewById(R.id.create_vehicle_immat);
        final EditText trigram = (EditText) v.findViewById(R.id.create_vehicle_trigram);

        v.findViewById(R.id.create_vehicle_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                // Both values are read at click time, so each search sends what the fields hold
                // then.
                data.putString(GecoStatic.IMMAR_NUM_EXTRA, immat.getText().toString());
                data.putString(GecoStatic.TRIGRAM_EXTRA, trigram.getText().toString());
                // The network call runs in doInBackground; onPostExecute then handles the answer
                // on the main thread.
                new AsyncTask<Bundle, Void, ImmatResponse>() {
                    @Override
                    protected ImmatResponse doInBackground(Bundle... params) {
                        return IOWebService.getInstance().getImmatResponse(params[0]);
                    }

                    @Override
                    protected void onPostExecute(ImmatResponse response) {
                        // A null answer and an answer without a vehicle are treated alike: a toast
                        // is shown and the page stays open so the fields can be corrected.
                        if (response == null || response.getVehicle() == null) {
                            Toast.makeText(getActivity(), R.string.vehicle_not_found, Toast.LENGTH_LONG).show();
                            return;
                        }
                        saveVehicle(response.getVehicle());
                        Toast.makeText(getActivity(), R.string.vehicle_saved, Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                }.execute(data);
            }
        });

        // The header shows the back state while this page is up.
        setUpHeader(GecoStatic.BACK_POSITION);
        return v;
    }

    /**
     * Stores the vehicle found; it has no name, so the list shows its model.
     */
    private void saveVehicle(ImmatVehicle found) {
        // The new Vehicle gets no name, so the list falls back to its model.
        Vehicle vehicle = new Vehicle();
        vehicle.setModel(found.getModel());
        vehicle.setType(found.getType());
        vehicle.setMotorisation(found.getEngine());
        vehicle.setBoiteVitesse(found.getGearBox());
        vehicle.setPuissance(found.getCarPower());
        vehicle.setMasse(found.getCarMass());
        vehicle.setConsommation(found.getCarConsumption());
        // create always inserts a new row, so finding the same registration twice stores two
        // vehicles.
        GecoApp.getInstance().getDbhelper().getVehicleDao().create(vehicle);
    }
}
