/*
 * Adds a text field when built and a result list in init(); each change of the trimmed text goes
 * to the search listener and starts a search. A search picks the media types, loads each type's
 * container from the content source in a TaskRunner task, and collects the items whose lowercased
 * name contains the lowercased text. A generation counter drops the results of any query that a
 * newer one has overtaken. Selection is kept through MessageStateHelper, and a tap also checks or
 * unchecks the item in the pager.
 */
package com.meldalia.imt.content.search;

import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.share.BaseContentPager;
import app.share.BaseContentView;
import app.share.BaseItem;
import app.share.ContentEntry;
import app.share.ContentSource;
import app.share.ItemListAdapter;
import app.share.LoadException;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.MessageStateHelper;
import app.share.TaskRunner;

/**
 * Search of the content picker: the text typed finds the items of the pager's media types whose
 * name holds it; a tap on a result checks or unchecks it in the pager too and is reported to the
 * operate listener.
 */
public class SearchView extends LinearLayout {

    private final EditText input;
    /**
     * Backing list of the adapter; it is replaced as a whole when the latest search finishes, or
     * cleared when the query is empty.
     */
    private final List<MediaItem2> results = new ArrayList<MediaItem2>();
    private ItemListAdapter adapter;
    private ContentSource source;
    /**
     * Type to search; null means every type the pager reports.
     */
    private MediaType searchType;
    private BaseContentPager contentPagers;
    private BaseContentView.SelectionListener operateListener;
    private boolean searchMode;
    private OnSearchListener searchListener;

    /** Told of each new search text. */
    public interface OnSearchListener {
        void onSearchTextChanged(String key);
    }
    /**
     * Raised by each search() call; a task keeps its results only if this still matches when the
     * task finishes.
     */
    private int searchGeneration;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of only spaces count as empty, which clears the results
                // instead of searching.
                String key = s.toString().trim();
                if (searchListener != null) {
                    searchListener.onSearchTextChanged(key);
                }
                search(key);
            }
        });
    }

    /**
     * Searches source for items of type, or of every type of the pager when type is null.
     */
    public void init(Context context, ContentSource source, MediaType type) {
        this.source = source;
        this.searchType = type;
        // init must run before any results show: search() clears and returns while source is null,
        // and onDone redraws through this adapter.
        adapter = new ItemListAdapter(context, MediaType.FILE, results);
        adapter.setContentLoader(source);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // A tap flips the item's selection: the pager first, then the shared state, then the
        // listener with the new value; an unselected item ends with checked = true in all three.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= results.size()) {
                return;
            }
            MediaItem2 item = results.get(position);
            boolean checked = !MessageStateHelper.isSelected(item);
            if (contentPagers != null) {
                contentPagers.setItemChecked(item, checked);
            }
            MessageStateHelper.setSelected(item, checked);
            adapter.notifyDataSetChanged();
            if (operateListener != null) {
                operateListener.onItemSelected(view, checked, item);
            }
        });
    }

    public void setContentPagers(BaseContentPager contentPagers) {
        this.contentPagers = contentPagers;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setOperateListener(BaseContentView.SelectionListener listener) {
        this.operateListener = listener;
    }

    /**
     * A touch on bar hides the keyboard of the search input.
     */
    public void setEvents(View bar) {
        // Returning false leaves the touch to the bar's own handling; on ACTION_DOWN the keyboard
        // is also hidden.
        bar.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            return false;
        });
    }

    /**
     * Entering shows the view and focuses the input; leaving empties the query and the results.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        setVisibility(searchMode ? VISIBLE : GONE);
        if (searchMode) {
            input.requestFocus();
        } else {
            // Clearing the text fires afterTextChanged with an empty key, which tells the search
            // listener and empties the results.
            input.setText("");
            hideKeyboard();
        }
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * Sets the entry's shared selection state and redraws; unlike a tap, it calls neither the
     * pager nor the operate listener.
     */
    public void setItemChecked(ContentEntry entry, boolean checked) {
        MessageStateHelper.setSelected(entry, checked);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unselects only the items now in the results; items selected elsewhere keep their state.
     */
    public void clearChecked() {
        for (MediaItem2 item : results) {
            MessageStateHelper.setSelected(item, false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    private void search(final String query) {
        // The counter is raised before the empty check too, so a task still running for an older
        // query is dropped once the text is cleared.
        final int generation = ++searchGeneration;
        if (query.isEmpty() || source == null) {
            results.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // With neither a search type nor a pager, types is empty: the task finds nothing and the
        // results become empty.
        final MediaType[] types = searchType != null ? new MediaType[]{searchType}
                : contentPagers != null ? contentPagers.getTypes() : new MediaType[0];
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            // Each task collects into its own list, so a task whose results are dropped never
            // touches results.
            private final List<MediaItem2> found = new ArrayList<MediaItem2>();

            @Override
            public void execute() {
                // Both sides are lowercased in the default locale and matched anywhere in the
                // name: typing "pic" matches "MyPicture.jpg".
                String key = query.toLowerCase(Locale.getDefault());
                for (MediaType type : types) {
                    try {
                        // Files are searched in the storage root, the other types as a whole.
                        BaseItem group = source.createContainer(type, type == MediaType.FILE
                                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "items");
                        for (MediaItem2 item : group.getItems()) {
                            // Items without a name never match.
                            String name = item.getName();
                            if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
                                found.add(item);
                            }
                        }
                    } catch (LoadException e) {
                        // A type that cannot be loaded adds no results.
                    }
                }
            }

            @Override
            public void onDone(Exception e) {
                // A newer query's results replace these.
                if (generation != searchGeneration) {
                    return;
                }
                // The new results replace the earlier ones rather than being merged with them.
                results.clear();
                results.addAll(found);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
