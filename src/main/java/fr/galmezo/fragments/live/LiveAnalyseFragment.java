package fr.galmezo.fragments.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.LiveActivity;
import fr.galmezo.utils.GecoStatic;

/**
 * Second live page: the figures of the whole trip so far (distance, mean speed, score and its
 * acceleration, steady-speed and deceleration notes). The host must be a LiveActivity.
 */
public class LiveAnalyseFragment extends Fragment {

	private TextView distanceText, vitesseMoyenneText, noteTrajetText, accelText, maintienText, decelText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_live_analyse, container, false);
		distanceText = (TextView) v.findViewById(R.id.analyse_distance);
		vitesseMoyenneText = (TextView) v.findViewById(R.id.analyse_vitesse_moyenne);
		noteTrajetText = (TextView) v.findViewById(R.id.analyse_note_trajet);
		accelText = (TextView) v.findViewById(R.id.analyse_acceleration);
		maintienText = (TextView) v.findViewById(R.id.analyse_maintien);
		decelText = (TextView) v.findViewById(R.id.analyse_deceleration);
		return v;
	}

	public void updateView() {
		LiveActivity act = (LiveActivity) getActivity();
		// Distance in metres (SEE value 3), shown in km, or in miles for en_US.
		double km = act.getDoubleValue(4) / 1000;
		distanceText.setText(LiveFragment.isUS() ? String.format("%.1f mi", km * GecoStatic.kmToMilesRatio) : String.format("%.1f km", km));
		vitesseMoyenneText.setText(LiveFragment.speed(act.getDoubleValue(5)));
		// Trip scores (SEE values 20 to 23), as sent to the server.
		noteTrajetText.setText(String.format("%2.1f", act.getDoubleValue(21)));
		accelText.setText(act.getStringValue(22));
		maintienText.setText(act.getStringValue(23));
		decelText.setText(act.getStringValue(24));
	}
}
