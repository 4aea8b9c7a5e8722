/*
 * Supplies three fixed tabs in a ViewPager: the full contact list, verified contacts and
 * unverified contacts. Tab titles come from the array passed in, indexed by page position.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fragments.FullList;
import fragments.Unverified;
import fragments.Verified;

public class ExternalContactsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixes the tab count at three, so the titles array must hold at least three entries.
     */
    final int PAGE_COUNT = 3;
    private String tabTitles[];

    public ExternalContactsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.tabTitles = titles;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Any position other than 0, 1 or 2 returns null.
        switch (position) {
            case 0:
                f = new FullList();
                break;

            case 1:
                f = new Verified();
                break;

            case 2:
                f = new Unverified();
                break;
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }
}
