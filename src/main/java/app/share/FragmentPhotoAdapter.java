/*
 * Feeds a ViewPager with one PhotoPreviewFragment per ChatMessage, handing each message to its
 * page as JSON under "key_item" in the page's arguments. setItems replaces the list, addItem
 * appends one message, and getItems exposes the list so callers can map a pager position back to
 * its message.
 */
package app.share;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FragmentPhotoAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ChatMessage> items = new ArrayList<>();

    public FragmentPhotoAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        // Each page is built from a JSON copy of the message, so later changes to the list entry
        // do not reach an existing page.
        args.putString("key_item", AppContext.toJson(items.get(position)));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<ChatMessage> msgs) {
        // Null input is rejected before the list is cleared, so a failed call leaves the old items
        // in place.
        Preconditions.checkNotNull(msgs);
        items.clear();
        items.addAll(msgs);
    }

    public void addItem(ChatMessage item) {
        Preconditions.checkNotNull(item);
        items.add(item);
    }

    public ArrayList<ChatMessage> getItems() {
        // Returns the backing list itself, which PhotoPreviewFragment2 indexes by pager position.
        return items;
    }
}
