/*
 * Serves a caller-built list of ProfilePostListFragment pages to a ViewPager. The page count and
 * each page come straight from that list, and the category list is only kept alongside it.
 */
package app.share;


import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ProfilePostListFragment> fragments = new ArrayList<>();
    private final List<MediaCategory> types;


    public ProfilePagerAdapter(FragmentManager fm, ArrayList<ProfilePostListFragment> fragments,
                               List<MediaCategory> list) {
        super(fm);
        // The caller's list replaces the empty default and is shared with the caller, not copied.
        this.fragments = fragments;
        this.types = list;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
