/*
 * Supplies the three pages of a live-screen pager and creates a new fragment for each requested
 * position. It also remembers whichever fragment the pager last made primary, so callers can reach
 * it through getCurrent. saveState always returns null and restoreState does nothing, so this
 * adapter neither saves nor restores any pager state.
 */
package fr.galmezo.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import fr.galmezo.fragments.live.LiveAnalyseFragment;
import fr.galmezo.fragments.live.LiveFragment;
import fr.galmezo.fragments.live.LiveGraphicFragment;

public class LiveAdapter extends FragmentPagerAdapter {

	private final int LIVE_PAGE_1 = 0;
	private final int LIVE_PAGE_2 = 1;
	private final int LIVE_PAGE_3 = 2;

	private Context mContext;

	/**
	 * Stays null until the pager first calls setPrimaryItem.
	 */
	private Fragment current = null;

	public LiveAdapter(FragmentManager fm, Context cont) {
		super(fm);
		mContext = cont;
	}

	public Fragment getCurrent() {
		return current;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		super.setPrimaryItem(container, position, object);
		// The object is whatever getItem produced for that position, so it is always a Fragment
		// for these pages.
		current = (Fragment) object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fr = null;
		// Positions 0, 1 and 2 map to LiveFragment, LiveAnalyseFragment and LiveGraphicFragment;
		// getCount caps positions at 2, so the pager never reaches the null default.
		switch (position) {
		case LIVE_PAGE_1:
			fr = new LiveFragment();
			break;
		case LIVE_PAGE_2:
			fr = new LiveAnalyseFragment();
			break;
		case LIVE_PAGE_3:
			fr = new LiveGraphicFragment();
			break;
		default:
			break;
		}
		return fr;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable,
	 * java.lang.ClassLoader)
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#saveState()
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return mContext;
	}

}
