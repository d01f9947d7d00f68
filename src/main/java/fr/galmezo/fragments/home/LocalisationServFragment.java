/*
 * Shows a switch for turning the background service on or off, with header and footer. The switch
 * is initialised from the "ischeckedpreference" flag in the "gecoprefs" preferences, and
 * SwitchChangedListener handles every later toggle.
 */
package fr.galmezo.fragments.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.utils.GecoStatic;
import fr.galmezo.utils.SwitchChangedListener;
import fr.galmezo.views.SwitchAvenirBold;

/**
 * <p>
 * This class is the page for switching the background service on or off.
 * </p>
 */
public class LocalisationServFragment extends GecoFragment {

	private SwitchAvenirBold switchBackground;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mainview = inflater.inflate(R.layout.fragment_localisation, container, false);

		GecoActivity act = getGecoActivity();
		switchBackground = (SwitchAvenirBold) mainview.findViewById(R.id.switch_background_service);

		if(switchBackground != null) {
			// The listener is attached before setChecked, so restoring a stored true also fires
			// it, because the switch changes from its initial unchecked state.
			switchBackground.setOnCheckedChangeListener( new SwitchChangedListener( getActivity() ) );
			switchBackground.setChecked(isCheckBoxChecked());
		}

        setUpHeader(GecoStatic.HOME_HELP_POSITION);
        setUpFooter(GecoStatic.REGULAR_POSITION);
		act.displayHeader(true);
		act.displayFooter(true);

		return mainview;
	}


	private boolean isCheckBoxChecked(){

		SharedPreferences preferences = getActivity().getSharedPreferences("gecoprefs", Context.MODE_PRIVATE);
		if(preferences!=null)
			return preferences.getBoolean("ischeckedpreference", false);

		// When preferences cannot be read, the switch is shown off.
		return false;
	}
}
