/*
 * Lists the vehicles stored in the local database and sets up the add button. On a device whose
 * default locale is exactly French (France), the button opens CreatvehicleFragement; on any other
 * locale it opens ProfileAddVehicleFragment with its delete button hidden. The header is set to
 * its back position.
 */
package fr.galmezo.fragments.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.galmezo.GecoApp;
import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.adapters.VehicleListAdapter;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.utils.GecoStatic;

import java.util.List;
import java.util.Locale;

public class ProfileMyVehiclesFragment extends GecoFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_my_vehicles,container,false);
        View btMore = v.findViewById(R.id.fragment_myvehicle_bt_more);

        RecyclerView listView = (RecyclerView) v.findViewById(R.id.vehicle_listview);
        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);

        // The rows are read once, when the view is created, and handed to the adapter.
        List<Vehicle> vehicles = GecoApp.getInstance().getDbhelper().getVehicleDao().queryForAll();

        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(vehicles, getGecoActivity());
        listView.setAdapter(vehicleListAdapter);

        // The check compares the whole locale with Locale.FRANCE, so fr_FR matches, while fr_CA or
        // fr_BE take the other branch.
        if (Locale.getDefault().equals(Locale.FRANCE)) {
            btMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreatvehicleFragement createvehicleFragement = new CreatvehicleFragement();
                    ((GecoActivity) getActivity()).replaceFragment(createvehicleFragement, "createvehiclefragmenttag", true);


                }
            });
        }
        else {
            btMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ProfileAddVehicleFragment fragement = new ProfileAddVehicleFragment();
                    // The flag is set on the new instance before it is pushed, so the add screen
                    // opens without a delete button.
                    fragement.showDeleteBt(false);
                    ((GecoActivity) getActivity()).replaceFragment(fragement, "profileaddvehiclefragmenttag", true);

                }
            });
        }

        setUpHeader(GecoStatic.BACK_POSITION);

        return v;
    }

}
