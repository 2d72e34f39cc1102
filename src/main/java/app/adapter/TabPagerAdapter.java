/*
 * Pages fixed fragments with titles in a tab pager, built up by addFragment calls before the
 * adapter is handed to the pager.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Counts titles; addFragment keeps both lists the same length.
        return titles.size();
    }
  
    // Page position unknown: every page is recreated on a data change
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
  
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Appends to both lists together, so a fragment and its title share an index.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
