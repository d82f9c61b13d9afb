/*
 * Supplies the pager with one PreviewPhotoFragment per MediaItem2, handing each page its item as
 * JSON under "key_item" and its position under "key_index". The adapter keeps a single internal
 * list that setItems refills and getItems returns as is.
 */
package app.share;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PreviewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<MediaItem2> items = new ArrayList();

    public PreviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PreviewPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_item", AppContext.toJson(items.get(position)));
        bundle.putInt("key_index", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(final List<MediaItem2> items) {
        Preconditions.checkNotNull(items);
        // The list is cleared and refilled rather than replaced, so a list obtained earlier from
        // getItems sees the new contents.
        this.items.clear();
        this.items.addAll(items);
    }

    public ArrayList<MediaItem2> getItems() {
        return items;
    }
}
