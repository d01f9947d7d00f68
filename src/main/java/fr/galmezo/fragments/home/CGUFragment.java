package fr.galmezo.fragments.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.galmezo.R;
import fr.galmezo.activities.GecoActivity;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.utils.GecoStatic;

/**
 * <p>
 * This class displays CGU page.
 * </p>
 */
public class CGUFragment extends GecoFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_cgu, container, false);
		TextView tv = (TextView) v.findViewById(R.id.cgu_textView);
		// The CGU string holds HTML and is rendered as styled text.
		tv.setText(Html.fromHtml(getActivity().getString(R.string.cgu)));
		return v;
	}

	@Override
	public void onResume(){
		super.onResume();
		GecoActivity act = getGecoActivity();

		// A data URI on the launching intent selects HEADER_EMPTY. Without one, BACK_POSITION is
		// used. Both cases show the header and hide the footer.
		Uri cgv = act.getIntent().getData();
		if(act != null) {
			if(cgv != null) {
                setUpHeader(GecoStatic.HEADER_EMPTY);
				act.displayHeader(true);
				act.displayFooter(false);
			}
			else {
                setUpHeader(GecoStatic.BACK_POSITION);
				act.displayHeader(true);
				act.displayFooter(false);
			}
		}
	}
}
