/*
 * Shows one tutorial page by inflating the layout resource stored in its arguments.
 */
package fr.galmezo.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the tutorial, showing the layout it is given.
 */
public class TutorialFragmentNew extends Fragment {

    private static final String LAYOUT = "layoutresid";

    /**
     * Storing the id in the arguments lets it survive the fragment being recreated; this must be
     * called before the page is shown.
     */
    public void setLayoutResId(int layoutResId) {
        Bundle args = new Bundle();
        args.putInt(LAYOUT, layoutResId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
    }
}
