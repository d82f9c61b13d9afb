/*
 * Feeds a ViewPager with one PhotoPreviewFragment3 per string in its page list, passing each
 * string as JSON under "key_item". setPages replaces the list's contents and getCount reports its
 * size.
 */
package app.share;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PreviewPagerAdapter2 extends FragmentPagerAdapter {
    /**
     * Starts empty, so getCount is 0 until setPages runs.
     */
    private ArrayList<String> pages = new ArrayList<>();

    public PreviewPagerAdapter2(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        PhotoPreviewFragment3 fragment = new PhotoPreviewFragment3();
        Bundle arguments = new Bundle();
        // Serialized with AppContext.toJson because the preview fragment reads it back with
        // AppContext.restoreObject.
        arguments.putString("key_item", AppContext.toJson((Object) this.pages.get(position)));
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setPages(List<String> pages) {
        Preconditions.checkNotNull(pages);
        // Clearing first makes each call a replacement, not an append; the elements are copied, so
        // later changes to the caller's list do not show here.
        this.pages.clear();
        this.pages.addAll(pages);
    }
}
