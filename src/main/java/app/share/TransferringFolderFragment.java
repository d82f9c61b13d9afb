/*
 * Lists the files inside one folder transfer and lets the user open a file or start or pause it.
 * onViewCreated sets up the title bar and list, then popFromStack looks up the folder message in
 * AppContext by the "key_item" argument. It fills the adapter with files not stopped manually, and
 * the listener is registered after that load is posted. Transfer events are posted to
 * onFileStateChanged, which refreshes or removes rows by file index. folderItem is shared by the
 * loader, openFile and toggleStartPause; both click handlers do nothing while it is null.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class TransferringFolderFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private BaseTitleBar titleBar;
    /**
     * Set by popFromStack's background step; null until it has run.
     */
    ChatMessage folderItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_center_transing_folder_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initList(view);
        popFromStack();

        TransTaskManager.getInstance().addListener(downloadListener);
    }

    /**
     * Every task in the manager is released from the adapter, not only this folder's, before the
     * listener is removed.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            for (ChatMessage task : TransTaskManager.getInstance().getAllTasks().values()) {
                adapter.releaseItem(recyclerView, task);
            }
        }
        TransTaskManager.getInstance().removeListener(downloadListener);
        super.onDestroy();
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                })
                .build();
        titleBar.setConfig(config);
    }

    private void initList(View view) {
        recyclerView = view.findViewById(R.id.transing_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadAdapter(ImageCacheUtil.getRequestManagerFor(this));
        adapter.setItemClickListener(itemListener);
        recyclerView.setAdapter(adapter);

        // Only records the page impression for this screen.
        getPreviousFragment();
    }

    private void popFromStack() {
        TaskRunner.post(new TaskRunner.TaskCallback() {

            List<ListItem> items = new ArrayList<>();

            @Override
            public void runInBackground() {
                // Requires arguments carrying "key_item", the key under which the folder message
                // was shared.
                Bundle bundle = getArguments();
                String key = bundle.getString("key_item");
                folderItem = (ChatMessage) AppContext.getSharedObject(key);
                for (FileEntry fileInfo : folderItem.getFolderInfo().getItems()) {
                    // Files stopped manually are left out; onFileStateChanged removes such files
                    // on FINISHED, so the list stays consistent.
                    if (!fileInfo.getTransStatus().isStoppedManually()) {
                        items.add(fileInfo);
                    }
                }
            }

            @Override
            public void onComplete(Exception e) {
                if (folderItem != null) {
                    titleBar.setTitle(folderItem.getFolderInfo().getTitle());
                }
                adapter.setItems(items);
            }
        });
    }

    private ItemListener<ListItem> itemListener = new ItemListener<ListItem>() {
        @Override
        public void onItemClick(ListItem item) {
            openFile(item);
        }

        @Override
        public void onItemAction(ListItem item, View actionView) {
            toggleStartPause(item);
        }
    };

    private TransListener downloadListener = new TransListener() {
        @Override
        public void onChange(final TransListener.EventType type, final ChatMessage download, final int index) {
            TaskRunner.post(new TaskRunner.TaskCallback2() {
                public void onComplete(Exception error) {
                    onFileStateChanged(type, download, index);
                }
            });
        }
    };

    /**
     * Maps the file to its index in the folder's full list, not its adapter position, which skips
     * stopped files. Example: folder [a stopped, b, c] shows [b, c], and clicking c opens index 2.
     * -1 means the file is no longer in the folder.
     */
    private void openFile(ListItem item) {
        if (item instanceof FileEntry && folderItem != null) {
            FileEntry fileInfo = (FileEntry) item;
            int pos = folderItem.getFolderInfo().getItems().indexOf(fileInfo);
            if (pos == -1) {
                return;
            }
            PageRouterHolder.getRouter().openGroupInfoPageWithCode(getContext(), folderItem, pos);
        }
    }

    private void toggleStartPause(ListItem item) {
        if (item instanceof FileEntry && folderItem != null) {
            // An active file goes to updateStatus and a pause is tracked; any other goes to
            // updateProgress and a start is tracked through getLegacyColor.
            TaskRunner.execute(new TaskRunner.NamedTask("startOrPause") {
                @Override
                public void run() {
                    FileEntry fileInfo = (FileEntry) item;
                    int pos = folderItem.getFolderInfo().getItems().indexOf(fileInfo);
                    if (pos == -1) {
                        return;
                    }

                    if (fileInfo.getTransStatus().isActive()) {
                        TaskFacade.updateStatus(folderItem, pos);
                        trackPause();
                    } else {
                        TaskFacade.updateProgress(folderItem, pos);
                        getLegacyColor();
                    }
                }
            });
        }
    }

    /**
     * index is a position in the message's file list, the same index openFile and toggleStartPause
     * compute. PROGRESS redraws only active files, FINISHED removes the row only for manually
     * stopped files, and FAILED, STARTED and PAUSED always redraw.
     */
    private void onFileStateChanged(TransListener.EventType type, ChatMessage download, int index) {

        Logger.debug("UI.TransferringFolderFragment", "type: " + type + "; index: " + index);

        FileEntry fileInfo = download.getFileAt(index);
        AttachState taskInfo = download.getFileAt(index).getTransStatus();

        switch (type) {
            case PROGRESS:
                if (taskInfo.isActive()) {
                    adapter.refreshItem(fileInfo, recyclerView);
                }
                break;
            case FINISHED:
                if (taskInfo.isStoppedManually()) {
                    adapter.removeItem(fileInfo);
                }
                break;
            case FAILED:
                adapter.refreshItem(fileInfo, recyclerView);
                break;

            case STARTED:
                adapter.refreshItem(fileInfo, recyclerView);
                break;

            case PAUSED:
                adapter.refreshItem(fileInfo, recyclerView);
                break;
            default:
                break;
        }
    }

    private void getPreviousFragment() {
        Tracker.showVe(PathBuilder.createFrom("/TransferringCollection").append("/0").append("/0").build());
    }

    /**
     * Tracks the start click on the collection page.
     */
    private void getLegacyColor() {
        Tracker.clickVe(PathBuilder.createFrom("/TransferringCollection").append("/Start").append("/0").build());
    }

    private void trackPause() {
        Tracker.clickVe(PathBuilder.createFrom("/TransferringCollection").append("/Pause").append("/0").build());
    }

    @Override
    public String getTitle() {
        return "/TransferCenter";
    }
}
