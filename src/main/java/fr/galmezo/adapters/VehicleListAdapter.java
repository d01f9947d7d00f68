/*
 * Shows a list of vehicles in a RecyclerView, one vehicle_item_layout row each, with the vehicle's
 * picture and a display label. Tapping a row opens ProfileAddVehicleFragment for that vehicle
 * through the GecoActivity passed in. The adapter keeps the list reference it was given, so
 * getItemCount and binding both read that same list.
 */
package fr.galmezo.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.fragments.profile.ProfileAddVehicleFragment;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.views.ProfilImageView;

import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private List<Vehicle> vehicles;

    private GecoActivity activity;

    public VehicleListAdapter(List<Vehicle> vehicles, GecoActivity activity) {
        this.vehicles = vehicles;
        this.activity = activity;
    }

    /**
     * Looks up the name and picture views once when the row is created, so binding only has to set
     * values on them.
     */
    public static class VehicleViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView vehicleNameView;
        ProfilImageView vehiclePicture;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            vehicleNameView = (TextView) itemView.findViewById(R.id.vehicle_name);
            vehiclePicture = (ProfilImageView) itemView.findViewById(R.id.vehicle_image);
        }
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_item_layout, parent, false);
        VehicleViewHolder viewHolder = new VehicleViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder,
                                 final int position) {

        holder.vehiclePicture.setVehiclePicture(vehicles.get(position).getPicture());
        // Label fallback: the name if it is non-empty, else the model if it is non-empty, else the
        // type as it is. For example, an empty name with model "X" shows "X".
        if(!TextUtils.isEmpty(vehicles.get(position).getName()))
            holder.vehicleNameView.setText(vehicles.get(position).getName());
        else if(!TextUtils.isEmpty(vehicles.get(position).getModel()))
            holder.vehicleNameView.setText(vehicles.get(position).getModel());
        else
            holder.vehicleNameView.setText(vehicles.get(position).getType());
        // A new listener is set on every bind and replaces the one left from the row's previous
        // use. When clicked, it reads the vehicle at the position captured during this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileAddVehicleFragment profileAddVehicleFragment = new ProfileAddVehicleFragment();
                profileAddVehicleFragment.setVehicle(vehicles.get(position));
                activity.replaceFragment(profileAddVehicleFragment, "profileaddvehiclefragmenttag", true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
