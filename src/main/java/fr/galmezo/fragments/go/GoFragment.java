/*
 * Builds the pre-trip screen: a vehicle pager fed by the host GoActivity's vehicle list, and a
 * passenger counter changed with minus and plus buttons. The counter lives in mPassengersNbr. It
 * is kept between 1 and 10 by enabling and disabling the buttons, not by clamping the value.
 * updateVehiclesPager reattaches the adapter and scrolls to the page holding the activity's
 * selected vehicle, and does nothing until onCreateView has set vehiclePager.
 */
package fr.galmezo.fragments.go;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.GoActivity;
import fr.galmezo.adapters.VehiclesPagerAdapter;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.objects.Vehicle;

/**
 * <p>
 * This class is the page for choosing vehicle and number of passengers before launching a trip.
 * </p>
 */
public class GoFragment extends GecoFragment {

	// UI elements
	private ImageButton minusButton, plusButton;
	private TextView passagerTextView;

	private ViewPager vehiclePager;
	private VehiclesPagerAdapter adapter;

	// Passengers
	private int mPassengersNbr = 1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_go, container, false);
		vehiclePager = (ViewPager) v.findViewById(R.id.vehicle_pager);
		// The host activity must be a GoActivity, because both the adapter's context and its
		// vehicle list are taken from it through this cast.
		adapter = new VehiclesPagerAdapter((GoActivity) getActivity(), ((GoActivity) getActivity()).getVehicles());

		passagerTextView = (TextView) v.findViewById(R.id.v3_textView);
		passagerTextView.setText(String.format("%d", mPassengersNbr));

		minusButton = (ImageButton) v.findViewById(R.id.minus_button);
		plusButton = (ImageButton) v.findViewById(R.id.plus_button);

		vehiclePager.setAdapter(adapter);
		updateVehiclesPager();
		// The counter starts at 1, its minimum, so minus starts disabled while plus stays enabled.
		minusButton.setEnabled(false);

		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassengersNbr++;
				if(mPassengersNbr>1){
					minusButton.setEnabled(true);
				}

				// Plus is disabled on reaching 10, and only the minus handler enables it again.
				if(mPassengersNbr==10){
					plusButton.setEnabled(false);
				}
				passagerTextView.setText(String.format("%d", mPassengersNbr));

			}
		});

		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassengersNbr--;
				if(mPassengersNbr==1){
					minusButton.setEnabled(false);
				}
				if(mPassengersNbr<10){
					plusButton.setEnabled(true);
				}
				passagerTextView.setText(String.format("%d", mPassengersNbr));
			}
		});

		return v;
	}

	/**
	 * Method to update the vehicle pager.
	 */
	public void updateVehiclesPager(){
		if(vehiclePager!=null){
			vehiclePager.setAdapter(adapter);
			//since we may have more than 3 vehicles
			Vehicle selectedVehicle =((GoActivity)getActivity()).getSelectedVehicle();
			// Dividing the selected index by 3 gives the pager page, so index 7 goes to page 2.
			// With no selection or a negative index, the scroll is skipped.
			if(selectedVehicle!=null && selectedVehicle.getIndex()>=0)
				vehiclePager.setCurrentItem(selectedVehicle.getIndex()/3);

		}
	}
}
