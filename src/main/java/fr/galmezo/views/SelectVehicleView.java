/*
 * Builds one pager page from up to three vehicles in slot order, reading the stored vehicle id
 * once at construction to colour the chosen slot green and the others grayearl. A tap writes that
 * vehicle's id to the preferences, then asks the GoFragment found as go_fragment to update the
 * vehicles pager. This view never recolours its slots after construction, so the highlight changes
 * only when the pages are built again.
 */
package fr.galmezo.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.GoActivity;
import fr.galmezo.fragments.go.GoFragment;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.utils.GecoStatic;

/**
 * One page of the vehicle pager: up to three vehicles, the chosen one highlighted. A tap stores
 * the vehicle under vehicleidpreference and redraws the pager.
 */
public class SelectVehicleView extends LinearLayout {

    private static final int[] SLOTS = {R.id.vehicle1, R.id.vehicle2, R.id.vehicle3};

    public SelectVehicleView(final GoActivity activity, Vehicle v1, Vehicle v2, Vehicle v3) {
        super(activity);
        inflate(activity, R.layout.view_select_vehicle, this);
        // With no stored id the default -1 is used, so no slot is highlighted unless a vehicle's
        // id is -1.
        int selectedId = activity.getSharedPreferences(GecoStatic.GECO_PREFS, Context.MODE_PRIVATE)
                .getInt(GecoStatic.VEHICLE_ID_PREFERENCE, -1);
        Vehicle[] vehicles = {v1, v2, v3};
        for (int i = 0; i < SLOTS.length; i++) {
            final Vehicle vehicle = vehicles[i];
            TextView slot = (TextView) findViewById(SLOTS[i]);
            // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots stay in
            // the same places on a page with fewer vehicles.
            if (vehicle == null) {
                slot.setVisibility(View.INVISIBLE);
                continue;
            }
            // The name when it is not empty, else the vehicle's type.
            slot.setText(TextUtils.isEmpty(vehicle.getName()) ? vehicle.getType() : vehicle.getName());
            slot.setBackgroundColor(getResources().getColor(vehicle.getIds() == selectedId ? R.color.green : R.color.grayearl));
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes before returning, so the new id is already stored when the
                    // pager update runs.
                    activity.getSharedPreferences(GecoStatic.GECO_PREFS, Context.MODE_PRIVATE).edit()
                            .putInt(GecoStatic.VEHICLE_ID_PREFERENCE, vehicle.getIds()).commit();
                    ((GoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.go_fragment)).updateVehiclesPager();
                }
            });
        }
    }
}
