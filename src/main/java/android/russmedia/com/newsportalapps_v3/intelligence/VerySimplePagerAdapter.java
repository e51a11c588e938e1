/*
 * Serves the cube pager one prebuilt RMFragment per position, taken straight from the list passed
 * in. The endless-paging methods return the trivial values: the real position equals the pager
 * position and paging starts at index 0. So the distance between two pages is their plain index
 * difference.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter of the cube pages: one fragment per page, in config order. It is not endless, so
 * a pager position is the page index itself.
 */
public class VerySimplePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<RMFragment> fragments;

    public VerySimplePagerAdapter(FragmentManager fm, ArrayList<RMFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public boolean isEndless() {
        return false;
    }

    public int getRealPosition(int position) {
        return position;
    }

    public int getStartIndex() {
        return 0;
    }

    /**
     * Signed number of single steps from the current page to the target page.
     */
    public int calculateDistanceToPage(int target, int current) {
        // Going from page 4 to page 1 gives 1 - 4 = -3, three steps back.
        return getRealPosition(target) - getRealPosition(current);
    }

    public void scrollToTop(int page) {
        // Page numbers out of range are ignored instead of throwing.
        if (page >= 0 && page < fragments.size()) {
            fragments.get(page).scrollToTop();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(getRealPosition(position));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
