/*
 * Shows one collection message as a header over a grid or single-column list of its file entries,
 * and lets the user open, select and start or pause each entry. onViewCreated first builds the
 * title bar and the RecyclerView, whose adapter carries the header and footer, and registers the
 * scroll and transfer listeners. Only then does popFromStack load the message in the background,
 * and its callback sets the column count by media type, fills the header and binds the adapter.
 * The collection and file fields stay null until that load, so the listeners check for them.
 * Transfer events for the same message refresh single items, and the accumulated scroll offset
 * fades the title bar in.
 */
package app.share;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class CollectionFragment extends BaseFragment {
    private BaseTitleBar titleBar;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;
    private CollectionHeaderView3 header;

    private boolean favorites;
    private boolean upload;
    /**
     * Set only by the background task in popFromStack; stays null until then, which is why the
     * transfer listener checks it.
     */
    private ChatMessage collection;
    private FolderInfo file;
    /**
     * Running sum of every dy seen by onScrolled; it is never reset, so it is the offset since the
     * list was created.
     */
    private long scrollY;
    /**
     * Added in initRecyclerView and removed again in getPreviousFragment for every non-photo type.
     */
    private SpaceItemDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the folder indices of entries selected here, so their selected flag can be cleared
     * when onDestroyView() runs.
     */
    private List<Integer> selectedPositions = new LinkedList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.transfer_collection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRecyclerView(view);
        // Must run after initRecyclerView: its callback uses gridLayoutManager, itemDecoration,
        // header and adapter, which are all created there.
        popFromStack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in initRecyclerView, so transfer events stop reaching
        // views that are being torn down.
        TransTaskManager.getInstance().removeListener(transferListener);
        for (int i : selectedPositions) {
            FileEntry fileAt = collection.getFileAt(i);
            MessageStateHelper.setSelected(fileAt, false);
        }

        super.onDestroyView();
    }

    private void initTitleBar(View view) {
        titleBar = view.findViewById(R.id.title_bar);

        // The starting style has a transparent background and a white back icon; scrollListener
        // swaps it to a white background with a black icon once the header has scrolled past.
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .fitStatusBar(true)
                .showBack(true)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                })
                .bottomLineVisible(false)
                .backIcon(R.drawable.titlebar_white)
                .backgroundColor(getResources().getColor(R.color.common_white_transparent_0))
                .titleColor(getResources().getColor(R.color.common_textcolor_333333))
                .build();
        titleBar.setConfig(config);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Without an item animator, the refreshItem calls made by transfer events redraw an item
        // in place instead of cross-fading it.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(scrollListener);
        // Starts with three columns; getPreviousFragment changes this to 1 for non-photo folders
        // once the message is known.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        itemDecoration = new SpaceItemDecoration((int) getActivity().getResources().getDimension(R.dimen.common_10));
        recyclerView.addItemDecoration(itemDecoration);
        // getLegacyColor also creates the header view and stores it in the header field, which the
        // load callback and onChange depend on.
        recyclerView.setAdapter(getLegacyColor());
        // Registered before the message is loaded; onChange drops events until header and
        // collection are set.
        TransTaskManager.getInstance().addListener(transferListener);
    }

    /**
     * Reads the arguments and resolves the message off the UI thread. callback then applies the
     * result. A null collection ends the host via getActivity().finish() and does nothing else.
     */
    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            @Override
            public void execute() {
                Preconditions.checkNotNull(getArguments());
                favorites = getArguments().getBoolean("key_is_favorites", false);
                // The message is looked up by a string key passed in the arguments and then passed
                // through DownloadHelper.resolveLatestTask before use.
                collection = DownloadHelper.resolveLatestTask((ChatMessage) AppContext.getObject(getArguments().getString("key_transfer_collection_msg")));
                FileRecordManager.getInstance().discard(collection);
                file = collection.getFolderInfo();
                upload = collection.isQueued();
            }

            @Override
            public void callback(Exception e) {
                if (collection == null) {
                    getActivity().finish();
                } else {
                    getPreviousFragment();
                    reportCollectionView();
                }
            }
        });
    }

    private void getPreviousFragment() {
        // Photo folders use three columns with spacing. Removing the decoration before adding it
        // back keeps it from being registered twice, which would apply its offsets twice.
        if (file.getType() == MediaType.PHOTO) {
            gridLayoutManager.setSpanCount(3);
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            // Other types show one entry per row with no spacing decoration.
            gridLayoutManager.setSpanCount(1);
            recyclerView.removeItemDecoration(itemDecoration);
        }
        header.setInfo(collection);
        // Binds the click listener, the folder and the queued flag; this happens only after the
        // header has its message.
        adapter.bindData(itemListener, file, upload);
    }

    private CollectionAdapter getLegacyColor() {
        adapter = new CollectionAdapter(ImageCacheUtil.getRequestManagerFor(this));
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        return adapter;
    }

    private View createHeaderView() {
        // Read here rather than from the field because the header is built in initRecyclerView,
        // before popFromStack's task has set favorites.
        favorites = getArguments() != null && getArguments().getBoolean("key_is_favorites", false);
        header = new CollectionHeaderView3(getActivity(), this, favorites);
        return header;
    }

    private View createFooterView() {
        // Inflated against the fragment's root only for layout parameters; attachToRoot is false,
        // so the adapter places the view itself.
        return LayoutInflater.from(getContext()).inflate(
                R.layout.common_footer_view_layout,
                (ViewGroup) getView(),
                false
        );
    }

    private DataSource<FileEntry> itemListener = new DataSource<FileEntry>() {
        @Override
        public void onItemClick(FileEntry entry) {
            Tracker.clickVe(EventBuilder.of("/Collection").append("/File").append("/0").build(), null, getStatsParams());
            // indexOf gives -1 when the entry is not in the folder's item list; that value is
            // passed to the router unchanged.
            int index = file.getItems().indexOf(entry);
            PageRouterHolder.getRouter().openGroupInfoPageWithCode(getContext(), collection, index);
        }

        @Override
        public void onItemSelect(FileEntry entry) {
            // Flips the selected flag, then records or forgets the entry's folder index so that
            // onDestroyView can clear it later.
            boolean selected = MessageStateHelper.isSelected(entry);
            MessageStateHelper.setSelected(entry, !selected);
            // Kept boxed on purpose: remove(Integer) removes that value, while remove(int) would
            // remove by list position (index 5 would drop the sixth element).
            Integer position = collection.getFolderInfo().getItems().indexOf(entry);
            if (!selected) {
                selectedPositions.add(position);
            } else {
                selectedPositions.remove(position);
            }
        }

        @Override
        public void onTransferClick(FileEntry entry) {
            toggleTransfer(entry);
        }

        @Override
        public void onItemMenuClick(FileEntry entry, View view) {
        }

        @Override
        public void onItemLongClick(FileEntry entry) {
        }
    };

    private void toggleTransfer(final FileEntry entry) {
        if (entry != null && collection != null) {
            TaskRunner.executeNamed(new TaskRunner.NamedTask("startOrPause") {
                @Override
                public void doWork() {
                    // The index is looked up again inside the task; -1 means the entry has left
                    // the folder, and then nothing is done.
                    int inx = collection.getFolderInfo().getItems().indexOf(entry);

                    if (inx != -1) {
                        // An active entry goes to updateStatus and is tracked as Pause. A failed
                        // entry goes to updateProgress as Retry, and any other state goes to
                        // updateProgress as Start.
                        if (entry.getTransStatus().isActive()) {
                            TransferTaskManager.getInstance().updateStatus(collection, inx);
                            Tracker.showVe(EventBuilder.of("/Collection").append("/File").append("/Pause").build());
                        } else if (entry.getTransStatus().isFailed()) {
                            TransferTaskManager.getInstance().updateProgress(collection, inx);
                            Tracker.showVe(EventBuilder.of("/Collection").append("/File").append("/Retry").build());
                        } else {
                            TransferTaskManager.getInstance().updateProgress(collection, inx);
                            Tracker.showVe(EventBuilder.of("/Collection").append("/File").append("/Start").build());
                        }
                    }
                }
            });
        }
    }

    // Fades the title bar in once the header cover has scrolled out of view.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY += dy;

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The cover height is taken as 16:9 of the screen width minus the common_64 dimension,
            // so a 1080-pixel-wide screen gives 607.5 minus that offset.
            double headerHeight = (double) screenWidth * 9 / 16 - getResources().getDimensionPixelOffset(R.dimen.common_64);
            int aboveHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.common_40);
            // The ratio is the distance scrolled past the header divided by the fade band. With a
            // headerHeight of 440 and a band of 100, a scrollY of 490 gives 0.5 and a scrollY of
            // 300 gives -1.4.
            float ratio = (float) ((double) scrollY - headerHeight) / aboveHeaderHeight;
            if (ratio > 0) {
                titleBar.setBottomLineVisiblity(true);
                // Background alpha is clamped to 1 once the scroll passes the end of the fade
                // band.
                float alpha = ratio > 1 ? 1 : ratio;
                titleBar.setBackgroundColor(ColorUtil.withAlpha(alpha, getResources().getColor(R.color.color_ffffff)));

                String titleStr = TextUtils.isEmpty(file.getName()) ? "" : file.getName();
                titleBar.setTitle(titleStr);
                titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
            } else {
                titleBar.setBottomLineVisiblity(false);
                titleBar.setBackgroundColor(getResources().getColor(R.color.common_white_transparent_0));
                titleBar.setTitle("");
                titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
            }

            // The bar's own alpha is |ratio|, so it is 0 exactly when scrollY equals headerHeight
            // and rises on both sides; ratios of -0.3 and 0.3 both give 0.3.
            float alpha = Math.abs(ratio);
            titleBar.setAlpha(alpha);
        }
    };


    private TransListener transferListener = new TransListener() {
        @Override
        public void onChange(TransListener.EventType state, ChatMessage msg, final int inx) {
            // Events that arrive before the header exists or the message is loaded are dropped.
            if (header == null || collection == null) return;

            FileEntry item = msg.getFileAt(inx);
            // Only events for the message shown here, and for an index that resolves to an entry,
            // refresh the list.
            if (collection.getMessageId() == msg.getMessageId() && item != null) {
                adapter.refreshItem(item, recyclerView);

                // The header is touched only on FINISHED, and that update is posted through
                // TaskRunner.runOnUiThread.
                if (state == TransListener.EventType.FINISHED) {
                    TaskRunner.runOnUiThread(new TaskRunner.TaskCallback() {
                        @Override
                        public void callback(Exception err) {
                            header.updateOpenState();
                        }
                    });
                }
            }
        }
    };

    @Override
    public int getTitleColor() {
        // Both colour hooks return transparent; the visible colours come from initTitleBar and
        // scrollListener.
        return android.R.color.transparent;
    }

    @Override
    public int getBackIconColor() {
        return android.R.color.transparent;
    }

    // Grid spacing for the photo layout; position 0 is the header.
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The header sits at adapter position 0 and gets no offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position ==0)
                return;
            // Positions 1 to 3 form the first grid row under the header and get the full top
            // spacing; later rows get half.
            if (position <= 3) {
                outRect.top = spacing;
            }else
                outRect.top = spacing / 2;
            outRect.bottom = 0;
            // The header takes position 0, so position % 3 gives 1 for the first column (left
            // spacing), 2 for the middle (half on each side) and 0 for the third (right spacing).
            // For example, position 7 falls in the first column.
            position =position%3;
                if (position == 0) {
                    outRect.right = spacing;
                }else if (position ==1){
                    outRect.left = spacing;
                }else if (position ==2){
                    outRect.left = spacing/2;
                    outRect.right = spacing/2;
                }
        }



    }

    @Override
    public String getTitle() {
        return "/Collection";
    }


    private LinkedHashMap<String, String> getStatsParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The type depends on file, so this is only valid after popFromStack has loaded the
        // message.
        params.put("type", getStatsType());
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        return params;
    }

    private String getStatsType() {
        // PHOTO, VIDEO and MUSIC get their own label; every other media type is reported as
        // "file".
        if (file.getType() == MediaType.PHOTO) {
            return "photo";
        } else if (file.getType() == MediaType.VIDEO) {
            return "video";
        } else if (file.getType() == MediaType.MUSIC) {
            return "music";
        } else {
            return "file";
        }
    }

    private void reportCollectionView() {
        LinkedHashMap<String, String> params = getStatsParams();
        // portal is added only when the previous title is non-null.
        String portal = getPreviousTitle();
        if (portal != null) {
            params.put("portal", portal);
        }
        // An unfinished message is reported as the sender's view; any other message is reported as
        // the receiver's.
        params.put("who", collection.isUnfinished() ? "sender" : "receiver");
        // Putting identity again replaces the value set by getStatsParams; LinkedHashMap keeps the
        // key at its first insertion position.
        params.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        Tracker.showVe(EventBuilder.of("/Collection").append("/0").append("/0").build(), null, params);
    }



}
