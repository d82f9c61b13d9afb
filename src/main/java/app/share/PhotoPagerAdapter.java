/*
 * Builds one PhotoPreviewFragment per photo in a ViewPager. Each fragment gets the same serialized
 * message plus its own position as key_index. The page count is the size of the list that
 * setPhotos copies in after clearing the old one. Only the list's size reaches the fragments, not
 * its entries.
 */
package app.share;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;

/**
 * 照片Adapter
 */
public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<FileEntry> photos = new ArrayList<>();
    private ChatMessage message;

    public PhotoPagerAdapter(FragmentManager fm, ChatMessage message) {
        super(fm);
        this.message = message;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_item", AppContext.toJson(message));
        bundle.putInt("key_index", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    public void setPhotos(List<FileEntry> photos) {
        Preconditions.checkNotNull(photos);
        this.photos.clear();
        this.photos.addAll(photos);
    }
}
