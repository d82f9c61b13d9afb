package app.share;

import app.share.fy;
import app.share.gd;
import app.share.gh;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerAdapter extends gh {
    private ArrayList<ProfilePostListFragment> fragments = new ArrayList<>();
    private final List<MediaCategory> types;


    public ProfilePagerAdapter(gd fm, ArrayList<ProfilePostListFragment> fragments,
                               List<MediaCategory> list) {
        super(fm);
        this.fragments = fragments;
        this.types = list;
    }

    /**
     * Pages come only from the fragments list, in its order. The position must be a valid index
     * into it.
     */
    @Override
    public int b() {
        return this.fragments.size();
    }

    @Override
    public fy a(int position) {
        return this.fragments.get(position);
    }
}
