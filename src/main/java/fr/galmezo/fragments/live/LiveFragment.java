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

import java.util.Locale;

/**
 * First live page: the figures of the sub-trip being driven (energy class, driving score, advised
 * gear, speed). The host must be a LiveActivity; LiveMainFragment calls updateView on each update.
 */
public class LiveFragment extends Fragment {

	private static final int[] CLASS_COLORS = {R.color.A, R.color.B, R.color.C, R.color.D, R.color.E};

	private TextView classeText, noteText, rapportText, vitesseText;
	private View nogps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_live, container, false);
		classeText = (TextView) v.findViewById(R.id.live_classe);
		noteText = (TextView) v.findViewById(R.id.live_note);
		rapportText = (TextView) v.findViewById(R.id.live_rapport);
		vitesseText = (TextView) v.findViewById(R.id.live_vitesse);
		nogps = v.findViewById(R.id.nogps);
		return v;
	}

	public void updateView() {
		LiveActivity act = (LiveActivity) getActivity();
		nogps.setVisibility(act.isBadGps() ? View.VISIBLE : View.GONE);

		// Energy class of the last sub-trip: 1 (A) to 5 (E); any other value is blank in colour A.
		int classe = (int) act.getDoubleValue(GecoStatic.CLASSE_ENERGETIQUE_DERNIER_SOUS_DEPLACEMENT + 1);
		boolean connue = classe >= 1 && classe <= 5;
		classeText.setText(connue ? GecoStatic.NOTE.values()[classe - 1].name() : "");
		classeText.setTextColor(getResources().getColor(CLASS_COLORS[connue ? classe - 1 : 0]));

		// Driving score out of 10; above 10 there is no score yet.
		double note = act.getDoubleValue(GecoStatic.NOTE_MOYENNE_CONDUITE_DERNIER_SOUS_DEPLACEMENT + 1);
		noteText.setText(note > 10 ? "-" : String.format("%2.1f", note));

		// Advised gear; -1 is an automatic gearbox (D).
		String rapport = act.getStringValue(GecoStatic.RAPPORT_BOITE_CONSEILLE + 1);
		rapportText.setText("-1".equals(rapport) ? "D" : rapport);

		// Speed of the last fix (SEE value 1).
		vitesseText.setText(speed(act.getDoubleValue(2)));
	}

	/**
	 * A speed in km/h as shown: whole km/h, or whole MPH in en_US.
	 */
	static String speed(double kmh) {
		return isUS() ? (int) (kmh * GecoStatic.kmToMilesRatio) + " MPH" : (int) kmh + " km/h";
	}

	static boolean isUS() {
		return Locale.getDefault().toString().equals("en_US");
	}
}
