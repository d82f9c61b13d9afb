package app.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a view pager made of the given fragments, in list order. The fragment manager keeps
 * each page's fragment once it has been created.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;

    public SearchPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
