/*
 * Layers alphabetical sections over ItemListAdapter's rows. getView first lets the parent bind a
 * row, then sets the row's header and divider by comparing its index letter with its neighbours.
 * getSections, getSectionForPosition and getPositionForSection map between list positions and the
 * 27 section labels. onScroll forwards the first visible position to
 * IndexableListView.updatePinnedHeader, and getHeaderState and configureHeader serve that pinned
 * header.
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
 * Adds alphabetical section headers, fast-scroll indexing and a pinned header to ItemListAdapter
 * rows. Section 0 is "#" and sections 1 to 26 are "A" to "Z". Every item must be a MusicItem.
 */
public class MusicItemAdapter extends ItemListAdapter implements AbsListView.OnScrollListener, SectionIndexer, IndexableListView.PinnedHeaderAdapter {
	
	public MusicItemAdapter(Context context, List<MediaItem2> items, Drawable icon) {
		super(context, MediaType.MUSIC, items);
	}

	// one extra row after the last item
	@Override
	public int getCount() {
		// ItemListAdapter.getView renders any position at or past items.size() invisible;
		// MusicView subtracts this row when it shows the song count.
		return super.getCount() + 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Placeholder rows keep the hidden state the parent gave them and get no header.
		if (position >= items.size()) {
			return row;
		}
		MusicItem item = (MusicItem)items.get(position);
		ViewHolder holder = (ViewHolder) row.getTag();
		// The divider is drawn only before a neighbour with the same letter, so it is hidden
		// before a new section's header.
		if (hasSameSectionNext(position, item)) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}
		// Letters A, A, B at positions 0 to 2 give headers at 0 and 2.
		if (isSectionStart(position, item)) {
			holder.headerText.setText(item.getIndexLetter());
			holder.headerLayout.setVisibility(View.VISIBLE);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}
		return row;
	}
	
	// pinned header state: 0 when there is nothing to show, 2 when the next item starts a new section
	@Override
	public int getHeaderState(int position) {
		if (items.isEmpty() || position < 0) {
			return 0;
		}
		// The last item has no neighbour to compare with, so it gets 1, the same value as two
		// items sharing a letter.
		if (position + 1 >= items.size()) {
			return 1;
		}
		MusicItem item1 = (MusicItem)items.get(position);
		MusicItem item2 = (MusicItem)items.get(position + 1);
		return item1.getIndexLetter().equals(item2.getIndexLetter()) ? 1 : 2;
	}

	@Override
	public void configureHeader(View header, int position, int alpha) {
		// Out-of-range positions leave the header's previous text in place.
		if (position < 0 || position >= items.size()) {
			return ;
		}
		MusicItem item = (MusicItem)items.get(position);
		((TextView)header.findViewById(R.id.header_text)).setText(item.getIndexLetter());
		return ;
	}
	
	private boolean isSectionStart(int position, MediaItem2 item) {
		if (position == 0) {
			return true;
		}
		if (position >= items.size()) {
			return false;
		}
		MusicItem item1 = (MusicItem)item;
		MusicItem item2 = (MusicItem)items.get(position - 1);
		if (!item1.getIndexLetter().equals(item2.getIndexLetter())) {
			return true;
		}
		return false;
	}
	
	private boolean hasSameSectionNext(int position, MediaItem2 item) {
		if (position == 0) {
			return true;
		}
		if (position + 1 >= items.size()) {
			return false;
		}
		MusicItem item1 = (MusicItem)item;
		MusicItem item2 = (MusicItem)items.get(position + 1);
		if (item1.getIndexLetter().equals(item2.getIndexLetter())) {
			return true;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof IndexableListView) {
			((IndexableListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		setScrollState(scrollState);
	}
	
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || items.isEmpty()) {
			return 0;
		}
		// There are 27 labels; a section past "Z" maps to the last item.
		if (section >= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()) {
			return items.size() - 1;
		}
		for (int i = 0; i < items.size(); i++) {
			String name = ((MusicItem)items.get(i)).getIndexLetter();
			if ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(name)) {
				if (section == 0) {
					return 0;
				}
				// compareTo on one-letter strings gives the character distance from "A", so
				// section 3 ("C") returns the first item whose letter is "C" or later; "#" gives a
				// negative distance and never matches a letter section.
				if (name.compareTo("A") >= section - 1) {
					return i;
				}
			}
		}
		// When no item reaches the section, the last item is returned.
		return items.size() - 1;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || items.isEmpty()) {
			return 0;
		}
		if (position >= items.size()) {
			return "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length() - 1;
		}
		String letter = ((MusicItem)items.get(position)).getIndexLetter();
		if ("#".equals(letter)) {
			return 0;
		}
		// Inverse of the search in getPositionForSection: "C" gives 2 + 1 = 3, its index in
		// getSections.
		return letter.compareTo("A") + 1;
	}
	
	@Override
	public Object[] getSections() {
		String[] sections = new String["#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()];
		for (int i = 0; i < "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
			sections[i] = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
		}
		return sections;
	}
	
	@Override
	protected int getItemLayoutId() {
		return R.layout.content_music_list_item;
	}
	
}
