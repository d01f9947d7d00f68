/*
 * Holds a ViewPager of live pages supplied by LiveAdapter and passes refresh requests to whichever
 * page the adapter reports as current. The canUpdate flag, driven by the pager's scroll state,
 * blocks those refreshes while the user drags between pages.
 */
package fr.galmezo.fragments.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.galmezo.R;
import fr.galmezo.adapters.LiveAdapter;
import fr.galmezo.utils.GecoStatic;

public class LiveMainFragment extends Fragment implements ViewPager.OnPageChangeListener{

	private LiveAdapter adapter;
	private ViewPager viewPager;
	private boolean canUpdate = true;
	
	public LiveMainFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_live_main, container, false);
		this.viewPager = (ViewPager) v.findViewById(R.id.live_viewPager);
		// Pages are added to this fragment's child manager, so they follow its view.
		this.adapter = new LiveAdapter(getChildFragmentManager(), getActivity());
		// Keeps up to three pages on each side of the visible one alive, so their views and
		// loaders survive swiping.
		viewPager.setOffscreenPageLimit(3);
		this.viewPager.setAdapter(this.adapter);
		this.viewPager.setOnPageChangeListener(this);
		this.adapter.notifyDataSetChanged();
		
		return v;
	}
	
	public void updateFragments(){
		// The current page is checked against each of the three page types in turn, and a page of
		// any other type is simply not refreshed.
		if(canUpdate && this.adapter.getCurrent() != null){
			if(this.adapter.getCurrent() instanceof LiveFragment)
				((LiveFragment) this.adapter.getCurrent()).updateView();
			if(this.adapter.getCurrent() instanceof LiveAnalyseFragment){
				((LiveAnalyseFragment) this.adapter.getCurrent()).updateView();
			}
			if(this.adapter.getCurrent() instanceof LiveGraphicFragment){
				((LiveGraphicFragment) this.adapter.getCurrent()).updateView();
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// no updates while the user drags the pager
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			this.canUpdate = true;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			this.canUpdate = false;
			break;
		// Settling leaves the flag unchanged, so after a drag, updates stay blocked until the
		// pager reports idle.
		case ViewPager.SCROLL_STATE_SETTLING:
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Positions 0 and 1 each look up their own key, and every other position uses the third
		// key.
		switch (position) {
		case 0:
			String tag = GecoStatic.ANALYTICS_TAG.get("GO_CONDUITE_ANALYSE1");
			break;
		case 1:
			tag = GecoStatic.ANALYTICS_TAG.get("GO_CONDUITE_ANALYSE2");
			break;

		default:
			tag = GecoStatic.ANALYTICS_TAG.get("GO_CONDUITE_ANALYSE3");
			break;
		}
	}

	public LiveAdapter getAdapter() {
		return adapter;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}
