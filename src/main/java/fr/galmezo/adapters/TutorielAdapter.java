/*
 * Builds the tutorial pager pages, whose number and content depend on two constructor flags.
 * getCount gives 2 pages, plus one when french is set, plus one when fromHome is not set. getItem
 * maps positions to layouts to match, and relies on a fall-through from position 2 to the login
 * page when french is false.
 */
package fr.galmezo.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fr.galmezo.R;
import fr.galmezo.fragments.tutorial.TutorialCreateLoginFragment;
import fr.galmezo.fragments.tutorial.TutorialFragmentNew;
import fr.galmezo.views.viewpagerindicator.IconPagerAdapter;

/**
 * Adapter for tutorial pages
 */
public class TutorielAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {


    private final int PAGE_TUTO_1 = 0;
    private final int PAGE_TUTO_2 = 1;
    private final int PAGE_TUTO_3 = 2;
    private final int PAGE_TUTO_5 = 3;

    private Context context;

    private boolean fromHome;
    private boolean french;


    /**
     * @param fm
     * @param cont
     * @param home
     */
    public TutorielAdapter(FragmentManager fm, Context cont, boolean home, boolean french) {
        super(fm);
        context = cont;
        fromHome = home;
        this.french = french;
    }


    @Override
    public int getIconResId(int index) {
        return R.drawable.tutorial_page_indicator;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fr = null;
        switch (position) {
            case PAGE_TUTO_1:
                TutorialFragmentNew fragment = new TutorialFragmentNew();
                fragment .setLayoutResId(R.layout.fragment_tutorial_1_new);
                fr = fragment;
                break;
            case PAGE_TUTO_2:
                // Non-French tutorials skip layout 2, so position 1 shows layout 3 instead.
                if (french) {
                    TutorialFragmentNew fragment2 = new TutorialFragmentNew();
                    fragment2.setLayoutResId(R.layout.fragment_tutorial_2_new);
                    fr = fragment2;
                    break;
                } else {
                    TutorialFragmentNew fragment3 = new TutorialFragmentNew();
                    fr = fragment3;
                    fragment3.setLayoutResId(R.layout.fragment_tutorial_3_new);
                    break;
                }
            // Without french there is no break, so this case falls through to the login page. For
            // a non-French tutorial not opened from home, position 2 is therefore the
            // TutorialCreateLoginFragment.
            case PAGE_TUTO_3:
                if (french) {
                    TutorialFragmentNew fragment3 = new TutorialFragmentNew();
                    fr = fragment3;
                    fragment3.setLayoutResId(R.layout.fragment_tutorial_3_new);
                    break;
                }
            case PAGE_TUTO_5:
                fr = new TutorialCreateLoginFragment();
                break;
            default:
                break;
        }
        return fr;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Worked counts: french and not from home gives 4 pages, french from home gives 3,
        // non-French not from home gives 3, and non-French from home gives 2. Positions stay below
        // these counts, so getItem never reaches its null default.
        int count = 2;
        if (french) {
            count++;
        }
        if (!fromHome) {
            count = count + 1;
        }
        return count;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop every page on notifyDataSetChanged and
        // rebuild it through getItem.
        return POSITION_NONE;
    }
}
