/*
 * Lists one storage folder as folder rows followed by file rows in a single ListView, and lets the
 * user move through the folder tree. loadContent stores the source and opens the root. Each open
 * loads a folder through dispatchResult, then in onDone refills folders and files and pushes any
 * non-root folder on openFolders. Folder rows are drawn here and file rows by fileAdapter. Taps
 * either open a folder or go to the click listener the list had after bindListView. loadContent
 * must run before any open, since open reads source.
 */
package app.share;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The content picker's file page: the folders and files of one folder of the storage, starting at
 * its root. A tap on a file checks it; a tap on a folder opens it, a tap on its check (shown when
 * folders can be sent) checks it; the first row of a sub-folder leads back to its parent.
 */
public class FileContentView extends LoadableContentView2 {

    /**
     * These rows come before the files. In a sub-folder, slot 0 holds the shown folder itself,
     * drawn as the ".." row.
     */
    private final List<BaseItem> folders = new ArrayList<BaseItem>();
    private final List<MediaItem2> files = new ArrayList<MediaItem2>();
    /**
     * A stack of opened folders with the shown one on top, empty at the root: opening the root,
     * then A, then B gives [A, B].
     */
    private final List<BaseItem> openFolders = new ArrayList<BaseItem>();
    private final ItemListAdapter fileAdapter;
    private final BaseAdapter adapter;
    private final ListView listView;
    private AdapterView.OnItemClickListener checkListener;
    private ContentSource source;
    private boolean supportSelectFolder;

    public FileContentView(Context context) {
        super(context);
        listView = new ListView(context);
        // fileAdapter and this view share the files list, so refilling it in onDone changes what
        // fileAdapter draws.
        fileAdapter = new ItemListAdapter(context, MediaType.FILE, files);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return folders.size() + files.size();
            }

            @Override
            public Object getItem(int position) {
                return position < folders.size() ? folders.get(position) : files.get(position - folders.size());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // Two view types keep a recycled folder row from being handed to fileAdapter, and
                // the other way round.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position < folders.size() ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position >= folders.size()) {
                    // File positions are shifted down by the number of folder rows: with 3 folder
                    // rows, list position 5 is file 2.
                    return fileAdapter.getView(position - folders.size(), convertView, parent);
                }
                View view = convertView != null ? convertView
                        : View.inflate(getContext(), R.layout.content_file_list_item, null);
                BaseItem folder = folders.get(position);
                boolean parentRow = position == 0 && !openFolders.isEmpty();
                ((TextView) view.findViewById(R.id.anyshare_content_file_list_item_name))
                        .setText(parentRow ? ".." : folder.getName());
                ((TextView) view.findViewById(R.id.anyshare_content_file_list_item_size))
                        .setText(parentRow ? "" : String.valueOf(folder.getTotalCount()));
                View check = view.findViewById(R.id.anyshare_content_file_list_item_check);
                check.setVisibility(supportSelectFolder && !parentRow ? View.VISIBLE : View.GONE);
                ((ImageView) check).setImageResource(MessageStateHelper.isSelected(folder)
                        ? R.drawable.common_check_on : R.drawable.common_check_off);
                final View row = view;
                // The check runs the saved listener for this folder row, the same listener that
                // file-row taps reach.
                check.setOnClickListener(v -> checkListener.onItemClick(listView, row, position, position));
                return view;
            }
        };
        listView.setAdapter(adapter);
        addView(listView);
        bindListView(listView, adapter);
        // Folders open; their check box checks them.
        checkListener = listView.getOnItemClickListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                if (position == 0 && !openFolders.isEmpty()) {
                    // The parent row drops the shown folder, then pops its parent and opens it,
                    // and onDone pushes that parent back. From [A, B] this leaves [] and opens A,
                    // which ends at [A]. From [A] it opens the root.
                    openFolders.remove(openFolders.size() - 1);
                    open(openFolders.isEmpty() ? null : openFolders.remove(openFolders.size() - 1));
                } else if (item instanceof BaseItem) {
                    open((BaseItem) item);
                } else {
                    checkListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setSupportSelectFolder(boolean supportSelectFolder) {
        this.supportSelectFolder = supportSelectFolder;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean loadContent(Context context, ContentSource folder, Runnable postCall) {
        this.source = folder;
        fileAdapter.setContentLoader(folder);
        open(null, postCall);
        return true;
    }

    private void open(BaseItem folder) {
        open(folder, null);
    }

    /**
     * Shows folder, or the storage root for null, once its entries are loaded.
     */
    private void open(final BaseItem folder, final Runnable postCall) {
        // Clears any cancel left by cancelLoad so that this load's result is shown.
        mCancelled = false;
        dispatchResult(new TaskRunner.TaskCallback() {
            private BaseItem shown;

            @Override
            public void execute() throws LoadException {
                if (folder == null) {
                    shown = source.createContainer(MediaType.FILE,
                            Environment.getExternalStorageDirectory().getAbsolutePath());
                } else {
                    if (!folder.isLoaded()) {
                        source.loadFolder(folder);
                    }
                    shown = folder;
                }
            }

            @Override
            public void onDone(Exception e) {
                // Nothing changes when cancelLoad ran in the meantime or when shown is still null,
                // so the list keeps the previous folder.
                if (mCancelled || shown == null) {
                    return;
                }
                folders.clear();
                if (folder != null) {
                    // The row back to the parent stands for the folder shown.
                    folders.add(folder);
                    openFolders.add(folder);
                }
                folders.addAll(shown.getSubContainers());
                files.clear();
                files.addAll(shown.getItems());
                // Only the files are handed to the selection tracker, not the folder rows.
                selectionTracker.setItems(files);
                adapter.notifyDataSetChanged();
                // postCall runs after the rows are in place, and not at all when the result was
                // dropped above.
                if (postCall != null) {
                    postCall.run();
                }
            }
        });
    }

    @Override
    public void cancelLoad(Context context) {
        // Any open whose onDone comes after this drops its result; the next open clears the flag.
        mCancelled = true;
    }

    @Override
    protected String getOperateContentPortal() {
        return "content_file";
    }
}
