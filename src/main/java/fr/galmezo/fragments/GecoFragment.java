package fr.galmezo.fragments;

import android.support.v4.app.Fragment;

import fr.galmezo.activities.GecoActivity;

/**
 * Base of the pages hosted by a GecoActivity.
 */
public class GecoFragment extends Fragment {

    /**
     * The hosting GecoActivity, or null when the page is detached or hosted elsewhere.
     */
    public GecoActivity getGecoActivity() {
        return getActivity() instanceof GecoActivity ? (GecoActivity) getActivity() : null;
    }

    /**
     * Sets the header state (a GecoStatic position).
     */
    public void setUpHeader(int position) {
        if (getGecoActivity() != null) {
            getGecoActivity().getHeaderView().setState(position);
        }
    }

    /**
     * Sets the footer state (a GecoStatic REGULAR position).
     */
    public void setUpFooter(int position) {
        if (getGecoActivity() != null) {
            getGecoActivity().getFooterView().setState(position);
        }
    }
}
