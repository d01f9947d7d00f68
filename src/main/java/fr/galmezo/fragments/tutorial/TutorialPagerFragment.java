/*
 * Hosts the tutorial pages in a ViewPager. TutorielAdapter is given the child fragment manager,
 * whether the tutorial was opened from home and whether the device language is French. Those two
 * flags decide which pages it shows.
 */
package fr.galmezo.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.galmezo.R;
import fr.galmezo.adapters.TutorielAdapter;
import fr.galmezo.fragments.GecoFragment;
import fr.galmezo.utils.GecoStatic;

import java.util.Locale;

/**
 * The tutorial's pager (TutorielAdapter): French gets one page more; opened from home it has no
 * account page at the end.
 */
public class TutorialPagerFragment extends GecoFragment {

    private static final String FROM_HOME = "fromhome";

    /**
     * The flag is kept in the arguments, so it is still there if the system recreates the
     * fragment.
     */
    public static TutorialPagerFragment newInstance(boolean fromHome) {
        TutorialPagerFragment fragment = new TutorialPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_HOME, fromHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ViewPager pager = (ViewPager) v.findViewById(R.id.tutorial_pager);
        // Only the language is compared, so fr_FR, fr_CA and any other French region all count as
        // French.
        boolean french = Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage());
        pager.setAdapter(new TutorielAdapter(getChildFragmentManager(), getActivity(),
                getArguments().getBoolean(FROM_HOME), french));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the header shows back, and the footer is hidden.
        setUpHeader(GecoStatic.BACK_POSITION);
        getGecoActivity().displayHeader(true);
        getGecoActivity().displayFooter(false);
    }
}
