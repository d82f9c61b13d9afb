/*
 * Shows the files of one shared collection post as a grid for photos or a list for other types,
 * under a header and a fading title bar. onViewCreated builds the title bar and RecyclerView and
 * then loads the collection from the fragment arguments. The same load runs again when a new
 * intent arrives. The background load resolves the latest transfer task for the post's message,
 * and the UI step finds the first playable video before binding header and adapter. Item callbacks
 * open files, toggle selection, and start, pause or retry transfers through TransferTaskManager. A
 * TransTaskManager listener, added with the list and removed in onDestroyView, refreshes rows and
 * the header as transfer events arrive.
 */
package app.share;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class TransferCollectionFragment extends BaseFragment {

    // UI
    private BaseTitleBar titleBar;
    private RecyclerView recyclerView;
    private TransferPostCollectionHeader fileHeader;
    private CollectionAdapter listAdapter;
    private BaseTitleBar.IconItem moreButton;
    private GridLayoutManager layoutManager;
    private SpacingDecoration spacingDecoration;
    private View rootView;
    /**
     * Index of the first item that may be played, or -1 when none qualifies; reset with hasVideo
     * in reloadCollection.
     */
    private int firstVideoIndex = -1;
    private boolean hasVideo = false;
    // Data
    private long scrollY;
    private Post post;
    private ChatMessage collection;
    private FolderInfo collectionInfo;
    /**
     * Indices into the folder items that this screen marked as selected, so onDestroyView() can clear them.
     */
    private List<Integer> selectedPositions = new LinkedList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transfer_collection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initRecyclerView(view);
        loadCollection(getArguments());
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        reloadCollection(intent.getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clears the selected flag on each marked item, so no selection state is left behind on
        // the shared message objects after this screen's view is gone.
        for (Integer position : selectedPositions) {
            MessageStateHelper.setSelected(collection.getFileAt(position), false);
        }
        // Matches the addListener call in initRecyclerView, so no transfer events reach this
        // fragment after its views are destroyed.
        TransTaskManager.getInstance().removeListener(transferListener);
        super.onDestroyView();
    }

    // Initialization
    private void loadCollection(final Bundle bundle) {
        TaskRunner.execute(new TaskRunner.BackgroundTask() {
            private boolean queued;
            boolean buildFromMsg;

            @Override
            public void doInBackground() {
                // The bundle is required; a null bundle makes the check throw inside the
                // background step.
                Preconditions.checkNotNull(bundle);
                buildFromMsg = bundle.getBoolean("build_from_msg");
                post = (Post) AppContext.getObject(bundle.getString("key_transfer_collection_post"));
                // The post's message is replaced by the latest task resolved for it, so post,
                // collection and collectionInfo all point at the same current data.
                collection = DownloadHelper.resolveLatestTask(post.getMessage());
                FileRecordManager.getInstance().unindex(collection);
                post.setMessage(collection);
                collectionInfo = collection.getFolderInfo();
                queued = collection.isQueued();
            }

            @Override
            public void onPostExecute(Exception error) {
                // Without a collection or its folder info the screen closes, and nothing below
                // runs.
                if (collection == null || collectionInfo == null) {
                    getActivity().finish();
                    return;
                } else {
                    if (collectionInfo != null) {
                        List<FileEntry> list = collectionInfo.getItems();
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!TextUtils.isEmpty(list.get(i).getStreamUrl())) {
                                    // Files above the "video_can_play" remote size (default
                                    // 1200000) need one of the two play preferences to be on, and
                                    // smaller files can always play. Example: a size of 2000000
                                    // with the default limit counts only if either preference is
                                    // enabled.
                                    boolean clickStream = list.get(i).getFileSize() > RemoteConfig.getLong("video_can_play", 1200000L);
                                    boolean canPlay = clickStream ? AppPrefs.isVideoPlaySwitch() || AppPrefs.isPlayMovie() : true;
                                    if (canPlay) {
                                        firstVideoIndex = i;
                                        hasVideo = true;
                                        // Stops at the first playable entry, so only one index
                                        // reaches the header.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs only when both values are present, because updateList and reportCollection
                // read collectionInfo and collection.
                updateList(buildFromMsg, queued);
                reportCollection();
            }
        });
    }

    private void reloadCollection(final Bundle bundle) {
        // The old adapter items, video flags and selection are cleared before loading, so nothing
        // from the previous collection stays on screen.
        scrollY = 0;
        listAdapter.clearItems();
        hasVideo = false;
        firstVideoIndex = -1;
        // Uses the previous collection to clear its flags; this must happen before loadCollection
        // swaps the collection.
        for (Integer position : selectedPositions) {
            MessageStateHelper.setSelected(collection.getFileAt(position), false);
        }
        selectedPositions.clear();
        loadCollection(bundle);
    }

    private View createFooterView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.common_footer_view_layout, (ViewGroup) getView(), false);
    }

    private void initTitleBar(View root) {
        titleBar = root.findViewById(R.id.title_bar);
        // The same dimension sets the more button's width and height, so the icon area is square.
        int layoutWidth = getResources().getDimensionPixelOffset(R.dimen.common_36);
        moreButton = new BaseTitleBar.IconItem(getActivity(), R.drawable.more_btn, layoutWidth, layoutWidth);
        moreButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostMenu(post);
            }
        });
        // The bar starts transparent with white icons and no title; scrollListener swaps in the
        // dark icons and the name once the list scrolls past the header.
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .fitStatusBar(true)
                .showBack(true)
                .addRightItem(moreButton)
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
        rootView = view;
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(scrollListener);
        // Starts as a 3-column grid; updateList sets the final span count once the collection type
        // is known.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        spacingDecoration = new SpacingDecoration((int) getActivity().getResources().getDimension(R.dimen.common_10));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(initAdapter());
        // Registered here and removed in onDestroyView.
        TransTaskManager.getInstance().addListener(transferListener);
    }

    private void updateList(boolean buildFromMsg, boolean queued) {
        if (collectionInfo.getType() == MediaType.PHOTO) {
            layoutManager.setSpanCount(3);
            // Removing before adding keeps exactly one spacing decoration, even when updateList
            // runs again after a reload.
            recyclerView.removeItemDecoration(spacingDecoration);
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            // Non-photo collections show one item per row with no spacing decoration.
            layoutManager.setSpanCount(1);
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        fileHeader.bindItem(post, buildFromMsg, hasVideo, firstVideoIndex);
        listAdapter.bindData(itemListener, collectionInfo, queued);
    }

    private CollectionAdapter initAdapter() {
        listAdapter = new CollectionAdapter(ImageCacheUtil.getRequestManagerFor(this));
        // The header is adapter position 0, which SpacingDecoration skips and counts its columns
        // from.
        listAdapter.addHeaderView(createHeaderView());
        listAdapter.addFooterView(createFooterView());
        return listAdapter;
    }

    private View createHeaderView() {
        fileHeader = new TransferPostCollectionHeader(getActivity(), this);
        fileHeader.setOnShowFileDetailDialogListener(new TransferPostCollectionHeader.ExpandHeightProvider() {
            @Override
            public int getExpandHeight() {
                int[] location = new int[2];
                fileHeader.fileViews.getLocationOnScreen(location);
                int y = location[1];
                // Returns the space from the bottom of the header's file views to the bottom of
                // the root. Example: root 2000px tall, views at screen y 600 and 200px high give
                // 1200.
                return rootView.getHeight() - y - fileHeader.fileViews.getHeight();
            }
        });
        return fileHeader;
    }

    // Fades the title bar in once the list scrolls past the header
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY += dy;
            // Example: on a 1080px-wide screen, common_64 at 168px gives a threshold of 607.5 -
            // 168 = 439.5. With common_40 at 105px, scrolling to 492 gives progress 0.5.
            double threshold = getResources().getDisplayMetrics().widthPixels * 0.5625 - getResources().getDimensionPixelOffset(R.dimen.common_64);
            float alphaThreshold = getResources().getDimensionPixelOffset(R.dimen.common_40);
            float alphaProgress = (float) (scrollY - threshold) / alphaThreshold;
            // Past the threshold the bar turns white, with opacity capped at 1, and shows the name
            // and dark icons; before it, the transparent look comes back.
            if (alphaProgress > 0) {
                titleBar.setBottomLineVisiblity(true);
                titleBar.setBackgroundColor(ColorUtil.withAlpha(alphaProgress > 1.0F ? 1.0F : alphaProgress, getResources().getColor(R.color.color_ffffff)));
                String name = TextUtils.isEmpty(collectionInfo.getName()) ? "" : collectionInfo.getName();
                titleBar.setTitle(name);
                titleBar.getBackBtn().setImageResource(R.drawable.common_btn_back_black);
                ((ImageView) moreButton.getView()).setImageResource(R.drawable.more_btn_black);
            } else {
                titleBar.setBottomLineVisiblity(false);
                titleBar.setBackgroundColor(getResources().getColor(R.color.common_white_transparent_0));
                titleBar.setTitle("");
                titleBar.getBackBtn().setImageResource(R.drawable.titlebar_white);
                ((ImageView) moreButton.getView()).setImageResource(R.drawable.more_btn);
            }
            float absProgress = Math.abs(alphaProgress);
            // The alpha takes the absolute progress, so it is 0 exactly at the threshold and grows
            // on both sides of it.
            titleBar.setAlpha(absProgress);
        }
    };

    // Events
    private DataSource<FileEntry> itemListener = new DataSource<FileEntry>() {
        @Override
        public void onItemClick(FileEntry item) {
            Tracker.clickVe(
                    EventBuilder.of("/Collection")
                            .append("/File").append("/0").build(),
                    null, buildStatMap());
            int i = collectionInfo.getItems().indexOf(item);
            // The index is checked against the collection's current items before opening, so an
            // item that is no longer in the folder opens nothing.
            if (i >= 0 && i < collection.getFolderInfo().getItems().size()) {
                PageRouterHolder.getRouter().openMemberPageWithCode(getContext(), post, i);
            }
        }

        @Override
        public void onItemViewClick(FileEntry item, View view) {
        }

        @Override
        public void onItemCheck(FileEntry item) {
            boolean checked = MessageStateHelper.isSelected(item);
            MessageStateHelper.setSelected(item, !checked);
            // The position is kept as an Integer so that remove below removes that value from the
            // list, not the element at that index.
            Integer position = collection.getFolderInfo().getItems().indexOf(item);
            if (!checked) {
                selectedPositions.add(position);
            } else {
                selectedPositions.remove(position);
            }
        }

        @Override
        public void onItemLongClick(FileEntry item) {

        }

        @Override
        public void onItemAction(FileEntry item) {
            toggleTransfer(item);
        }
    };

    // Spacing decoration for collection grid
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        /**
         * Spacing in pixels; items get either the full value or half of it.
         */
        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                      RecyclerView parent, RecyclerView.State state) {

            int itemPosition = parent.getChildAdapterPosition(view);
            // Adapter position 0 is the header view and gets no offsets.
            if (itemPosition == 0) {
                return;
            }
            // Top margin for part of items
            if (itemPosition <= 3) {
                outRect.top = spacing;
            } else {
                outRect.top = spacing / 2;
            }
            outRect.bottom = 0;
            // Because the header takes position 0, position % 3 == 1 is the left column, 2 the
            // middle and 0 the right. Example: spacing 20, position 4 gets top 10 and left 20.
            int position = itemPosition % 3;
            if (position == 0) {
                outRect.right = spacing;
            } else if (position == 1) {
                outRect.left = spacing;
            } else if (position == 2) {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
    }

    // Post menu
    private ShareLinkDialog.NoOpShareActionListener postListener = new ShareLinkDialog.NoOpShareActionListener() {

        @Override
        public void onDelete(Post post) {
            // Deletion goes through a confirmation dialog, and the success or failure toast is
            // shown in the task's post-execute callback.
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {

                @Override
                public void onResult(final boolean success) {
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        @Override
                        public void onPostExecute(Exception e) {
                            if (success) {
                                ToastUtils.show(getResources().getString(R.string.content_delete_success), 3000);
                            } else {
                                ToastUtils.show(getResources().getString(R.string.content_delete_failed), 3000);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onNotInterested(Post post) {
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {

                @Override
                public void onDeleted(boolean result) {
                }
            });
        }

        @Override
        public void onReport(Post post) {
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {

                @Override
                public void onReported(boolean result) {
                }
            });
        }
    };

    private void showPostMenu(Post post) {
        ShareLinkDialog shareDialog = new ShareLinkDialog(
                post, this, getFragmentManager(), postListener, 0xCA, false, false);
        shareDialog.setPortal("FollowingDiscovery");
        shareDialog.show();
    }

    private void toggleTransfer(final FileEntry item) {
        if (item == null || collection == null) {
            return;
        }
        // Runs as a named async task; the branch is picked from the item's transfer status when
        // the task runs.
        TaskRunner.executeAsync(new TaskRunner.NamedTask("startOrPause") {

            @Override
            public void execute() {
                int index = collection.getFolderInfo().getItems().indexOf(item);
                // An item no longer in the collection's folder is ignored.
                if (index != -1) {
                    // Active transfers go to updateStatus and are logged as Pause. Failed ones go
                    // to updateProgress and are logged as Retry, and all others go to
                    // updateProgress and are logged as Start.
                    if (item.getTransStatus().isActive()) {
                        TransferTaskManager.getInstance().updateStatus(collection, index);
                        Tracker.showVe(
                                EventBuilder.of("/Collection")
                                        .append("/File")
                                        .append("/Pause").build());
                    } else if (item.getTransStatus().isFailed()) {
                        TransferTaskManager.getInstance().updateProgress(collection, index);
                        Tracker.showVe(
                                EventBuilder.of("/Collection")
                                        .append("/File")
                                        .append("/Retry").build());
                    } else {
                        TransferTaskManager.getInstance().updateProgress(collection, index);
                        Tracker.showVe(
                                EventBuilder.of("/Collection")
                                        .append("/File")
                                        .append("/Start").build());
                    }
                }
            }
        });
    }

    // Transfer state callback
    private TransListener transferListener = new TransListener() {
        @Override
        public void onChange(TransListener.EventType state, ChatMessage msg, int index) {
            // Events can arrive before the header and adapter exist, and those events are dropped.
            if (fileHeader == null || listAdapter == null) {
                return;
            }
            FileEntry item = msg.getFileAt(index);
            // Check transfer task
            if (collection == null || !(collection.getMessageId() == msg.getMessageId()) || item == null) {
                return;
            }
            listAdapter.refreshItem(item, recyclerView);
            fileHeader.setContent(msg);
            if (state == TransListener.EventType.FINISHED) {
                // Only a FINISHED event refreshes the play state, and that happens in TaskRunner's
                // post-execute callback.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onPostExecute(Exception e) {
                        fileHeader.refreshPlayState();
                    }
                });
            }
        }
    };

    // Mob stat
    private LinkedHashMap<String, String> buildStatMap() {
        // A LinkedHashMap keeps keys in insertion order; putting an existing key again later keeps
        // its original place.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("type", getTypeName());
        map.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        return map;
    }

    /**
     * Types other than photo, video and music are all reported as "file".
     */
    private String getTypeName() {
        if (collectionInfo.getType() == MediaType.PHOTO) {
            return "photo";
        }
        if (collectionInfo.getType() == MediaType.VIDEO) {
            return "video";
        }
        if (collectionInfo.getType() == MediaType.MUSIC) {
            return "music";
        }
        return "file";
    }

    private void reportCollection() {
        LinkedHashMap<String, String> map = buildStatMap();
        // The portal entry is added only when a previous title is known.
        String previous = getPreviousTitle();
        if (previous != null) {
            map.put("portal", previous);
        }
        // An unfinished collection is reported as the sender's view, any other as the receiver's.
        String who = collection.isUnfinished() ? "sender" : "receiver";
        map.put("who", who);
        map.put("identity", IdentityEncoder.getAccountType(AccountManager.getInstance().getAccount()));
        Tracker.showVe(
                EventBuilder.of("/Collection")
                        .append("/0").append("/0").build(),
                null, map);
    }

    @Override
    public int getTitleColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getBackIconColor() {
        return android.R.color.transparent;
    }

    @Override
    public String getTitle() {
        return "/Collection";
    }
}
