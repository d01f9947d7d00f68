package fr.galmezo.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.galmezo.activities.GoActivity;
import fr.galmezo.objects.Vehicle;
import fr.galmezo.views.SelectVehicleView;

import java.util.List;

/**
 * Adapter for vehicles selection ViewPager.
 *
 */
public class VehiclesPagerAdapter extends PagerAdapter {

	// vehicle list
	private List<Vehicle> mVehicles;
	// Caller activity
	private GoActivity activity;

	/**
	 * Constructor
	 * @param act The caller activity
	 * @param objects The vehicle list
	 */
	public VehiclesPagerAdapter(GoActivity act, List<Vehicle> objects) {
		mVehicles = objects;
		activity = act;
	}

	/**
	 * Three vehicles per page, rounded up: 7 vehicles give 3 pages. A null or empty list gives 0
	 * pages.
	 */
	@Override
	public int getCount() {
		// return the count of pages
		if(mVehicles != null && mVehicles.size()>0) {
			// 3 vehicles per page
			return mVehicles.size() % 3 == 0 ? mVehicles.size() / 3 : (mVehicles.size() / 3) + 1;
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Determine whether the returned object is equal to the view
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Vehicle v1 = null;
		Vehicle v2 = null;
		Vehicle v3 = null;
		// Page p holds items 3p, 3p+1 and 3p+2. Slots past the end stay null, so page 2 of 7
		// vehicles gets only v1.
		int pos = position*3;
		if(mVehicles != null) {
			if(pos<mVehicles.size()) {
				v1 = mVehicles.get(pos);
			}
			pos++;
			if(pos<mVehicles.size()) {
				v2 = mVehicles.get(pos);
			}
			pos++;
			if(pos<mVehicles.size()) {
				v3 = mVehicles.get(pos);
			}
		}
		SelectVehicleView view = new SelectVehicleView(activity, v1, v2, v3);
		container.addView(view, 0);
		// The view itself is the page key. isViewFromObject compares it by identity, and
		// destroyItem removes it.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Delete the object
		container.removeView((View) object);
	}

}
