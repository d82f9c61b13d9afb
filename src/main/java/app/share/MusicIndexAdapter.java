/*
 * Turns the music list into an alphabet-indexed list with section headers and a pinned header.
 * Each MusicItem's index letter defines its section, and getView, getHeaderState and
 * configureHeader compare it with the letter of the row before or after it to decide whether a row
 * opens a section, shows a divider or pushes the pinned header. The SectionIndexer methods map
 * between rows and the 27 sections "#" and "A" to "Z". Scroll callbacks pass the first visible row
 * to an IndexableListView and the scroll state to the base adapter.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.widget.IndexableListView;

import java.util.List;

/**
 * Every item is cast to MusicItem, so the list passed in must hold only MusicItem entries.
 */
public class MusicIndexAdapter extends MusicListAdapter implements AbsListView.OnScrollListener,
        SectionIndexer, IndexableListView.PinnedHeaderAdapter {

    public MusicIndexAdapter(Context context, List<MediaItem2> items, Drawable placeholderDrawable) {
        super(context, MediaType.MUSIC, items);
    }

    // One extra, invisible row at the end of the list
    @Override
    public int getCount() {
        // With 10 items the count is 11, and position 10 is drawn by MusicListAdapter as an empty
        // invisible row.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class binds the row or hides it, and the extra last position then returns
        // without header or divider changes.
        View view = super.getView(position, convertView, parent);
        if (position >= items.size()) {
            return view;
        }
        MusicItem item = (MusicItem) items.get(position);

        MusicItemHolder holder = (MusicItemHolder) view.getTag();
        // The divider shows when the next item shares this item's letter, and always for position
        // 0.
        if (hasSameNextSection(position, item)) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }

        // A header shows above the first item of each letter group; for letters A, A, B, positions
        // 0 and 2 get one.
        if (isSectionStart(position, item)) {
            holder.headerText.setText(item.getIndexLetter());
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns 0 for an empty list or negative position, 2 when the next item starts a new letter,
     * otherwise 1; for letters A, A, B, position 1 gives 2 and position 2, the last, gives 1.
     */
    @Override
    public int getHeaderState(int position) {
        if (items.isEmpty() || position < 0) {
            return 0;
        }
        int nextPos = position + 1;
        if (nextPos >= items.size()) {
            return 1;
        }
        MusicItem curr = (MusicItem) items.get(position);
        MusicItem next = (MusicItem) items.get(nextPos);

        if (!curr.getIndexLetter().equals(next.getIndexLetter())) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configureHeader(View view, int position, int sectionType) {
        // Positions outside the data, including the extra last row, leave the pinned header text
        // as it is.
        if (position < 0 || position >= items.size()) {
            return;
        }

        MusicItem item = (MusicItem) items.get(position);
        TextView headerTextView = (TextView) view.findViewById(R.id.header_text);
        headerTextView.setText(item.getIndexLetter());
    }

    /**
     * Compares with the letter of the previous item; e.g. B after A starts a section, A after A
     * does not.
     */
    private boolean isSectionStart(int position, MediaItem2 curr) {
        if (position == 0) {
            return true;
        }
        if (position >= items.size()) {
            return false;
        }

        MusicItem musicItem = (MusicItem) curr;
        MusicItem prev = (MusicItem) items.get(position - 1);
        return !musicItem.getIndexLetter().equals(prev.getIndexLetter());
    }

    /**
     * The last item has no next item and gives false; position 0 returns true without looking at
     * its neighbour.
     */
    private boolean hasSameNextSection(int position, MediaItem2 curr) {
        if (position == 0) {
            return true;
        }
        int nextPos = position + 1;
        if (nextPos >= items.size()) {
            return false;
        }

        MusicItem musicItem = (MusicItem) curr;
        MusicItem next = (MusicItem) items.get(nextPos);
        if (musicItem.getIndexLetter().equals(next.getIndexLetter())) {
            return true;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only an IndexableListView receives the pinned header update; any other list view is
        // ignored.
        if (view instanceof IndexableListView) {
            ((IndexableListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The scroll state is handed to the base adapter through setScrollState.
        setScrollState(scrollState);
    }

    @Override
    protected int getItemLayoutId() {
        // Overrides the base layout with one that holds the header and header_text views getView
        // needs.
        return R.layout.content_music_list_item;
    }

    /**
     * Section 0 maps to row 0 once any item has a listed letter; otherwise it returns the first
     * row in list order whose letter is at or past the section. For rows #, B, D and section 3
     * (C): # gives -30, B gives 1, D gives 3 >= 2, so row 2 is returned. With no match, or a
     * section index of 27 or more, the last row is returned.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || items.isEmpty()) {
            return 0;
        }
        if (sectionIndex >= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()) {
            return items.size() - 1;
        }
        for (int i = 0; i < items.size(); i++) {
            String section = ((MusicItem) items.get(i)).getIndexLetter();
            if ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(section)) {
                if (sectionIndex == 0) {
                    return 0;
                }
                if (section.compareTo("A") >= sectionIndex - 1) {
                    return i;
                }
            }
        }
        return items.size() - 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the data, such as the extra last row, maps to section 26, the last one.
        if (position < 0 || items.isEmpty()) {
            return 0;
        }
        if (position >= items.size()) {
            return "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length() - 1;
        }

        // For letters A to Z this is the letter's index in the sections array. For example, "C"
        // gives 2 + 1 = 3. The "#" section is index 0.
        String letter = ((MusicItem) items.get(position)).getIndexLetter();
        if ("#".equals(letter)) {
            return 0;
        }
        return letter.compareTo("A") + 1;
    }

    @Override
    public Object[] getSections() {
        // A new array of 27 one-character strings is built on each call, in the same order the
        // other two index methods use.
        String[] sections = new String["#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()];
        for (int i = 0; i < "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); ++i) {
            sections[i] = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
        }
        return sections;
    }
}
