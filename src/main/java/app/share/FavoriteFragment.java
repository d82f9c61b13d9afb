/*
 * Shows the user's saved favorites as one list grouped by media type, with a sticky group header
 * pinned over the list. After the views are set up, the section data is loaded once. A background
 * step turns the five typed lists into rows: a header, the first two or three entries, and, for
 * longer groups, an expand footer that holds the rest. The main-thread step hands those rows to
 * the adapter and picks the first sticky header. Later clicks, expands and deletes go through the
 * adapter listener. The lookup maps filled during loading keep each header's selected state, its
 * footer's expanded state and the sticky expand indicator in step.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.base.CommonSearchActivity;
import com.meldalia.imt.widget.stickyrecyclerview.StickyRecyclerView;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavoriteFragment extends BaseFragment {

    private BaseTitleBar titleBar;

    private LinearLayoutManager layoutManager;
    private StickyRecyclerView recyclerView;
    private FavoriteAdapter2 adapter;

    private LoadingDialog loadingDialog;

    private View emptyView;

    /**
     * The header shown in the sticky bar. It stays null until the load callback or refreshHeader
     * sets it, and both code paths change the sticky title, icon and expand indicator along with
     * it.
     */
    private FavoriteTitle currentGroup = null;
    /**
     * Holds every non-empty group's header, in list order. nextGroupView walks this list.
     */
    private List<FavoriteTitle> groups = new ArrayList<>();
    /**
     * These per-type lists are filled from the load result in the background step and then read
     * only while the rows are built.
     */
    private List<FolderItem> movies = new ArrayList<>();
    private List<FolderItem> videos = new ArrayList<>();
    private List<FolderItem> photos = new ArrayList<>();
    private List<FolderItem> musics = new ArrayList<>();
    private List<FolderItem> files = new ArrayList<>();
    /**
     * Maps a type key ("movie", "video", "photo", "music", "file") to the header of each non-empty
     * group. It is used to find a footer's group by its type string.
     */
    private Map<String, FavoriteTitle> groupByType = new HashMap<>();
    /**
     * Maps a header's display text to its footer. Only groups with a footer are present, so
     * toggleGroup does nothing for short groups.
     */
    private Map<String, FavoriteGroup> groupTitleToFooter = new HashMap<>();
    /**
     * Maps a footer's type string back to its header, so an expand click on a footer can update
     * that header's selected state.
     */
    private Map<String, FavoriteTitle> footerTypeToGroup = new HashMap<>();
    // Sticky Views
    private View stickyLayout;
    private TextView titleView;
    private ImageView iconView;
    private View expandStatsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        // initViews must run before loading starts, because the load callback uses emptyView,
        // stickyLayout, titleView and the adapter.
        initViews(view);

        getLegacyColor();
    }

    private void initTitleBar(View view) {
        String title = getString(R.string.content_favorite_title);
        titleBar = view.findViewById(R.id.title_bar);
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.common_36);
        // The search icon is a square, with both sides set from the same dimension.
        BaseTitleBar.IconItem searchItem = new BaseTitleBar.IconItem(getActivity(), R.drawable.favorite_search, iconSize, iconSize);
        searchItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteSearchFragment searchFragment = new FavoriteSearchFragment();
                CommonSearchActivity.startSearch(getActivity(), searchFragment);
            }
        });

        // Builds the title bar with the title, a search icon on the right that opens the favorites
        // search screen, and a back arrow.
        BaseTitleBar.TitleBarConfig titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().title(title)
                .addRightItem(searchItem).showBack(true)
                .backClickListener(this::onBackClicked)
                .build();
        titleBar.setConfig(titleBarConfig);
    }

    private void onBackClicked(View view) {
        // The activity is null when the fragment is detached, and then the back click is ignored.
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        // This fills the empty view with the no-favorites image, title and subtitle, so emptyView
        // must already be looked up.
        popFromStack();

        stickyLayout = view.findViewById(R.id.sticky_layout);
        // The sticky bar stays hidden until the data arrives. The load callback shows it only when
        // at least one row exists.
        stickyLayout.setVisibility(View.GONE);
        // Tapping the sticky bar acts like tapping the header of currentGroup. Before any load,
        // currentGroup is null and onItemClicked ignores it because null fails every instanceof
        // check.
        stickyLayout.setOnClickListener(this::onGroupHeaderClicked);
        titleView = view.findViewById(R.id.name);
        iconView = view.findViewById(R.id.icon);
        expandStatsView = view.findViewById(R.id.expand_stats);
        // The expand indicator stays hidden until an expandable group becomes current.
        expandStatsView.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The recycler asks this provider for the view of the header that follows the current
        // sticky group.
        recyclerView.setNextGroupViewListener(nextGroupViewListener);
        recyclerView.setStickyView(stickyLayout);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FavoriteAdapter2(getActivity(), ImageCacheUtil.getRequestManager(getContext()), itemListener);
        recyclerView.setAdapter(adapter);
    }

    private void onGroupHeaderClicked(View v) {
        onItemClicked(currentGroup);
    }

    private void popFromStack() {
        ImageView imageView = emptyView.findViewById(R.id.img);
        imageView.setBackgroundResource(R.drawable.no_favorites);
        TextView title = (TextView) emptyView.findViewById(R.id.title);
        title.setText(R.string.no_favorites_title);
        TextView subtitle = (TextView) emptyView.findViewById(R.id.subtitle);
        subtitle.setText(R.string.no_favorites_subtitle);
    }

    /**
     * Builds the entry view for the lucky feature. A non-empty remote-config title replaces the
     * layout's default title text.
     */
    private View getPreviousFragment() {
        View luckyView = View.inflate(getContext(), R.layout.feeling_luck_entry_view, null);

        String enterTitle = RemoteConfig.getString("feeling_luck_enter_title", "");
        if (!TextUtils.isEmpty(enterTitle)) {
            ((TextView) luckyView.findViewById(R.id.title)).setText(enterTitle);
        }
        luckyView.setOnClickListener(this::onLuckyClicked);
        return luckyView;
    }

    private void onLuckyClicked(View view) {
        FeelingLuckFragment fragment = new FeelingLuckFragment();
        // Opens the lucky screen for a result under request code 1009, then logs a click event
        // under the /MySaved/Lucky/0 path.
        CommonActivity.startForResult(getActivity(), fragment, 1009);
        Tracker.clickVe(EventBuilder.of("/MySaved")
                .append("/Lucky").append("/0").build());
    }

    private StickyRecyclerView.NextGroupViewProvider nextGroupViewListener = () -> nextGroupView();

    /**
     * Routes the adapter's callbacks. A plain click goes to onItemClicked, the menu goes to
     * showItemMenu, and the click overload with a position goes to the expand handler.
     */
    private FavoriteItemListener itemListener = new FavoriteItemListener() {
        @Override
        public void onItemClick(ListItem item) {
            onItemClicked(item);
        }

        @Override
        public void onItemMenu(View anchor, ListItem item) {
            // Only FolderItem rows get the menu. Headers, footers and null are ignored.
            if(item == null) {
                return;
            }
            if(!(item instanceof FolderItem)) {
                return;
            }
            FolderItem entry = (FolderItem) item;
            showItemMenu(anchor, entry);
        }

        // onExpandClicked casts the item to FavoriteGroup, so this overload serves footer rows,
        // and position is the footer's adapter position.
        @Override
        public void onItemClick(ListItem item, int position) {
            onExpandClicked(item, position);
        }
    };

    /**
     * A header click toggles its group and an entry click opens its detail screen. Footers and any
     * other row types do nothing here.
     */
    private void onItemClicked(ListItem item) {
        if(item instanceof FavoriteTitle) {
            toggleGroup(item);
        } else if (item instanceof FolderItem) {
            openItemDetail((FolderItem) item);
        }
    }

    /**
     * Expands or collapses the group of a header through its footer, then syncs the header's
     * selected flag, both rows and the sticky indicator.
     */
    private void toggleGroup(ListItem item) {
        if (item == null) {
            return;
        }
        FavoriteTitle header = (FavoriteTitle) item;
        // Headers without a footer (groups of two or three rows or fewer) return here, so short
        // groups never toggle.
        FavoriteGroup groupFooter = groupTitleToFooter.get(header.getTitleText());
        if (groupFooter == null) {
            return;
        }
        // The footer's position is looked up on every call because expanding or collapsing changes
        // the positions of later rows.
        int footerPos = adapter.getItems().indexOf(groupFooter);
        if (groupFooter.isExpanded()) {
            adapter.collapseGroup(footerPos);
            // The header's selected flag is read from the footer after the adapter call, so it
            // mirrors the new expanded state.
            header.setSelected(groupFooter.isExpanded());
        } else {
            adapter.expandGroup(footerPos);
            header.setSelected(groupFooter.isExpanded());
        }
        // The header's position is read after the change and the list scrolls to it, so the
        // toggled group stays in view.
        int headerPos = adapter.getItems().indexOf(item);
        recyclerView.scrollToPosition(headerPos);
        adapter.refreshItem(header, recyclerView);
        adapter.refreshItem(groupFooter, recyclerView);
        // The sticky expand indicator is updated only when the toggled header is the one pinned at
        // the top.
        if (currentGroup.equals(header)) {
            expandStatsView.setSelected(header.isSelected());
        }
    }

    /**
     * Passes the entry to the detail screen through a stored-object key in the arguments, then
     * logs a click event.
     */
    private void openItemDetail(FolderItem item) {
        FileDetailFragment fileDetailFragment = new FileDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_obj", AppContext.storeObject(item));
        fileDetailFragment.setArguments(bundle);
        CommonActivity.startWithFragment(getContext(), fileDetailFragment);
        FolderItem favoriteEntry = item;
        if(favoriteEntry == null) {
            return;
        }
        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        String type = "";
        // Maps the numeric type to the event's type label. For example, 4 gives "photo". Codes
        // outside 2 to 6 send an empty label.
        switch (favoriteEntry.getType()) {
            case 2:
                type = "movie";
                break;
            case 3:
                type = "video";
                break;
            case 4:
                type = "photo";
                break;
            case 5:
                type = "music";
                break;
            case 6:
                type = "file";
                break;
            default:
                break;
        }
        extra.put("type", type);
        // Virtual entries log under /MySaved/All with only the type. Other entries also send the
        // collection name (empty when null), file count and folder id under /MySaved/Collection.
        if (favoriteEntry.isVirtual) {
            Tracker.clickVe(EventBuilder.of("/MySaved")
                    .append("/All").append("/0").build(), null, extra);
        } else {
            extra.put("collectionname", favoriteEntry.titleName == null ? "" : favoriteEntry.titleName);
            extra.put("collectionnum", String.valueOf(favoriteEntry.fileCount));
            extra.put("collectioid", String.valueOf(favoriteEntry.folderId));
            Tracker.clickVe(EventBuilder.of("/MySaved")
                    .append("/Collection").append("/0").build(), null, extra);
        }
    }

    /**
     * Handles a click on a footer row: it expands the group at the given position, then syncs the
     * header, the sticky indicator and logs the event. This path only expands and never collapses.
     */
    private void onExpandClicked(ListItem item, int position) {
        if (item == null) {
            return;
        }
        FavoriteGroup groupFooter = (FavoriteGroup) item;
        adapter.expandGroup(position);
        adapter.refreshItem(groupFooter, recyclerView);
        // The header is found by the footer's type string, such as "video", through
        // footerTypeToGroup.
        FavoriteTitle header = footerTypeToGroup.get(groupFooter.getTitle());
        header.setSelected(groupFooter.isExpanded());
        adapter.refreshItem(header, recyclerView);
        if (header.equals(currentGroup)) {
            expandStatsView.setSelected(header.isSelected());
        }

        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        String type = groupFooter.getTitle();
        extra.put("type", type == null ? "" : type);
        Tracker.clickVe(EventBuilder.of("/MySaved")
                .append("/ExpandAll").append("/0").build(), null, extra);
    }

    /**
     * Reuses the message menu layout, hides its send, favorite and share entries, and wires delete
     * to deleteItem for this entry.
     */
    private void showItemMenu(View anchor, final FolderItem entry) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_menu, null);
        final AnchoredPopupWindow popupMenu = new AnchoredPopupWindow(contentView, anchor);
        contentView.findViewById(R.id.send_to_friend).setVisibility(View.GONE);
        contentView.findViewById(R.id.favorites).setVisibility(View.GONE);
        contentView.findViewById(R.id.share_link).setVisibility(View.GONE);
        contentView.findViewById(R.id.delete).setOnClickListener((v)-> deleteItem(entry, popupMenu, v));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = StringUtils.getScreenHeight(AppContext.getContext());
        int y = 50;
        // When the anchor sits close to the screen bottom, the popup uses a different animation
        // and a larger upward offset. For example, on a 1920 px screen an anchor at y=1800 leaves
        // 120 px, and if common_180 resolves to more than that, y becomes 60 instead of 50.
        if (screenHeight - location[1] < getResources().getDimension(R.dimen.common_180)) {
            popupMenu.setAnimationStyle(R.style.AnimationPreviewAnchorBR);
            y = 60;
        }
        // The x offset is 100 dp, and the negated y moves the popup up by 50 or 60 dp from its
        // position below the anchor.
        popupMenu.showBelow(DensityUtils.dp2px(getContext(), 100f), -DensityUtils.dp2px(getContext(), y));
    }

    /**
     * Sends the removal request, then removes the row from the adapter at once without waiting for
     * the server's answer, and closes the menu.
     */
    private void deleteItem(FolderItem item, AnchoredPopupWindow popupMenu, View v) {
        deleteFavorites(item.favoriteId);
        adapter.removeItem(item);
        popupMenu.dismiss();
    }
    private void deleteFavorites(long fileId) {
        // The single id is wrapped in an array because the API takes a batch of ids.
        long[] fileIds = new long[]{fileId};
        showLoading();
        ApiFacade.setFavorites(fileIds, 1, new Callback() {
            @Override
            public void onResult(final Object o) {
                // Success and error both only hide the loading dialog.
                TaskRunner.exec(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception o) {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onError(final int i, final int i1) {
                TaskRunner.exec(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception o) {
                        hideLoading();
                    }
                });
            }
        });
    }
    /**
     * Each call creates a new dialog and replaces the reference, so hideLoading dismisses only the
     * most recent one.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void hideLoading() {
        // The reference is null before the first showLoading, and then there is nothing to
        // dismiss.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads the favorites sections and builds the grouped rows. The row list belongs to this
     * callback: execute fills it and callback hands it to the views.
     */
    private void getLegacyColor() {
        showLoading();
        ApiFacade.loadHomeSections(new Callback<LinkedHashMap<String, List<FolderItem>>>() {
            private List<ListItem> items = new ArrayList<>();

            @Override
            public void onResult(final LinkedHashMap<String, List<FolderItem>> result) {
                TaskRunner.exec(new TaskRunner.BackgroundTask() {
                    @Override
                    public void execute() {
                        if(result != null) {
                            // The result is keyed by type string, and its lists are copied into
                            // the fragment's per-type lists.
                            movies.addAll(result.get("movie"));
                            videos.addAll(result.get("video"));
                            photos.addAll(result.get("photo"));
                            musics.addAll(result.get("music"));
                            files.addAll(result.get("file"));

                            // Sections are always added in this order: movie, video, photo, music,
                            // file. Empty types get no header and no lookup entries.
                            if(!movies.isEmpty()) {
                                String header = getResources().getString(R.string.common_content_movies);
                                FavoriteTitle movieHeader = new FavoriteTitle(header, R.drawable.favorite_title_movie);
                                items.add(movieHeader);
                                // Movies, photos and files show two rows before the footer, while
                                // videos and music show three. For example, with 5 movies and no
                                // earlier rows, the header is at 0, movies 0 and 1 are at 1 and 2,
                                // and the footer holding movies 2 to 4 is at 3.
                                if(movies.size() > 2) {
                                    items.add(movies.get(0));
                                    items.add(movies.get(1));
                                    List<FolderItem> expandMovie = new ArrayList<>();
                                    for (int i = 0; i < movies.size(); i++) {
                                        if (i > 1) {
                                            expandMovie.add(movies.get(i));
                                        }
                                    }
                                    // items.size() is read before the footer is added, so it is
                                    // the footer's own index in the row list.
                                    FavoriteGroup movieFooter = new FavoriteGroup(expandMovie, items.size(), "movie");
                                    items.add(movieFooter);
                                    // Only expandable groups enter the two footer maps.
                                    groups.add(movieHeader);
                                    groupTitleToFooter.put(movieHeader.getTitleText(), movieFooter);
                                    footerTypeToGroup.put(movieFooter.getTitle(), movieHeader);
                                    movieHeader.setExpandable(true);
                                } else {
                                    items.addAll(movies);
                                    groups.add(movieHeader);
                                    movieHeader.setExpandable(false);
                                }
                                groupByType.put("movie", movieHeader);
                            }

                            if(!videos.isEmpty()) {
                                String header = getResources().getString(R.string.common_content_videos);
                                FavoriteTitle videoHeader = new FavoriteTitle(header, R.drawable.favorite_title_video);
                                items.add(videoHeader);
                                if(videos.size() > 3) {
                                    items.add(videos.get(0));
                                    items.add(videos.get(1));
                                    items.add(videos.get(2));
                                    List<FolderItem> expandVideo = new ArrayList<>();
                                    for (int i = 0; i < videos.size(); i++) {
                                        if (i > 2) {
                                            expandVideo.add(videos.get(i));
                                        }
                                    }
                                    FavoriteGroup movieFooter = new FavoriteGroup(expandVideo, items.size(), "video");
                                    items.add(movieFooter);
                                    groups.add(videoHeader);
                                    groupTitleToFooter.put(videoHeader.getTitleText(), movieFooter);
                                    footerTypeToGroup.put(movieFooter.getTitle(), videoHeader);
                                    videoHeader.setExpandable(true);
                                } else {
                                    items.addAll(videos);
                                    groups.add(videoHeader);
                                    videoHeader.setExpandable(false);
                                }
                                groupByType.put("video", videoHeader);
                            }

                            if(!photos.isEmpty()) {
                                String header = getResources().getString(R.string.common_content_photos);
                                FavoriteTitle photoHeader = new FavoriteTitle(header, R.drawable.favorite_title_photos);
                                items.add(photoHeader);
                                if(photos.size() > 2) {
                                    items.add(photos.get(0));
                                    items.add(photos.get(1));
                                    List<FolderItem> expandPhoto = new ArrayList<>();
                                    for (int i = 0; i < photos.size(); i++) {
                                        if (i > 1) {
                                            expandPhoto.add(photos.get(i));
                                        }
                                    }
                                    FavoriteGroup footer = new FavoriteGroup(expandPhoto, items.size(), "photo");
                                    items.add(footer);
                                    groups.add(photoHeader);
                                    groupTitleToFooter.put(photoHeader.getTitleText(), footer);
                                    footerTypeToGroup.put(footer.getTitle(), photoHeader);
                                    photoHeader.setExpandable(true);
                                } else {
                                    items.addAll(photos);
                                    groups.add(photoHeader);
                                    photoHeader.setExpandable(false);
                                }
                                groupByType.put("photo", photoHeader);
                            }

                            if(!musics.isEmpty()) {
                                String header = getResources().getString(R.string.common_content_music);
                                FavoriteTitle musicHeader = new FavoriteTitle(header, R.drawable.favorite_title_music);
                                items.add(musicHeader);
                                if(musics.size() > 3) {
                                    items.add(musics.get(0));
                                    items.add(musics.get(1));
                                    items.add(musics.get(2));
                                    List<FolderItem> expandMusic = new ArrayList<>();
                                    for (int i = 0; i < musics.size(); i++) {
                                        if (i > 2) {
                                            expandMusic.add(musics.get(i));
                                        }
                                    }
                                    FavoriteGroup footer = new FavoriteGroup(expandMusic, items.size(), "music");
                                    items.add(footer);
                                    groups.add(musicHeader);
                                    groupTitleToFooter.put(musicHeader.getTitleText(), footer);
                                    footerTypeToGroup.put(footer.getTitle(), musicHeader);
                                    musicHeader.setExpandable(true);
                                } else {
                                    items.addAll(musics);
                                    groups.add(musicHeader);
                                    musicHeader.setExpandable(false);
                                }
                                groupByType.put("music", musicHeader);
                            }

                            if(!files.isEmpty()) {
                                String header = getResources().getString(R.string.common_content_files);
                                FavoriteTitle fileHeader = new FavoriteTitle(header, R.drawable.favorite_title_files);
                                items.add(fileHeader);
                                if(files.size() > 2) {
                                    items.add(files.get(0));
                                    items.add(files.get(1));
                                    List<FolderItem> expandFile = new ArrayList<>();
                                    for (int i = 0; i < files.size(); i++) {
                                        if (i > 1) {
                                            expandFile.add(files.get(i));
                                        }
                                    }
                                    FavoriteGroup fileFooter = new FavoriteGroup(expandFile, items.size(), "file");
                                    items.add(fileFooter);
                                    groups.add(fileHeader);
                                    groupTitleToFooter.put(fileHeader.getTitleText(), fileFooter);
                                    footerTypeToGroup.put(fileFooter.getTitle(), fileHeader);
                                    fileHeader.setExpandable(true);
                                } else {
                                    items.addAll(files);
                                    groups.add(fileHeader);
                                    fileHeader.setExpandable(false);
                                }
                                groupByType.put("file", fileHeader);
                            }
                        }
                    }

                    @Override
                    public void callback(Exception o) {
                        // Shows the empty view when no rows were built, and otherwise shows the
                        // sticky bar.
                        hideLoading();
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        stickyLayout.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                        adapter.setData(items);
                        // Feeling Lucky Entry View
                        if (RemoteConfig.getBoolean("feeling_luck_enter_enable", !AppFlavor.isLite())) {
                            adapter.addFooterView(getPreviousFragment());
                        }
                        // Every section starts with its header, so the first row is a
                        // FavoriteTitle and becomes the first sticky group.
                        if(items.size() > 0) {
                            FavoriteTitle group = null;
                            ListItem header = items.get(0);
                            if(header instanceof FavoriteTitle) {
                                group = ((FavoriteTitle) header);
                            } else if (header instanceof FolderItem) {
                                FolderItem entry = (FolderItem) header;
                                group = groupByType.get(entry.titleName);
                            } else if (header instanceof FavoriteGroup) {
                                FavoriteGroup footer = (FavoriteGroup) header;
                                group = groupByType.get(footer.getTitle());
                            }
                            if(group == null || currentGroup == group) {
                                return;
                            }
                            currentGroup = group;
                            String headTitle = group.getTitleText();
                            titleView.setText(HighlightHelper.highlight(headTitle));
                            int icon = group.getIconRes();
                            iconView.setImageResource(icon);
                            expandStatsView.setSelected(group.isSelected());
                            // The expand indicator appears only for groups that have a footer.
                            expandStatsView.setVisibility(group.isExpandable() ? View.VISIBLE : View.GONE);
                        }
                        Tracker.showVe(EventBuilder.of("/MySaved")
                                .append("/0").append("/0").build());
                    }
                });
            }

            @Override
            public void onError(final int i, final int i1) {
                TaskRunner.exec(new TaskRunner.TaskCallback() {
                    @Override
                    public void callback(Exception o) {
                        hideLoading();
                    }
                });
            }

        });
    }

    /**
     * Finds the group of the first visible row and shows it in the sticky bar. When refresh is
     * true and that group is already current, the views are left as they are.
     */
    private void refreshHeader(final boolean refresh) {
        FavoriteTitle group = null;
        int index = layoutManager.findFirstVisibleItemPosition();
        // Positions outside the row list return early. This includes -1 when nothing is laid out
        // and the position of the appended lucky view.
        if(adapter.getItems().isEmpty() || index < 0 || index > adapter.getItems().size() - 1) {
            return;
        }
        ListItem item = adapter.getItems().get(index);
        if(item instanceof FavoriteTitle) {
            group = ((FavoriteTitle) item);
        } else if (item instanceof FolderItem) {
            // For an entry row, the loop walks back to the nearest header. For example, if the
            // first visible row is at 2 and a header is at 0, the loop checks 1 and then takes 0.
            for (int i = index - 1; i >= 0 && group == null; i--) {
                ListItem previous = adapter.getItems().get(i);
                if (previous instanceof FavoriteTitle) {
                    group = (FavoriteTitle) previous;
                }
            }
        } else if (item instanceof FavoriteGroup) {
            FavoriteGroup footer = (FavoriteGroup) item;
            // A footer finds its header by its type string through groupByType.
            group = groupByType.get(footer.getTitle());
        }
        if(group == null || (refresh && currentGroup == group)) {
            return;
        }
        currentGroup = group;
        String headTitle = group.getTitleText();
        titleView.setText(HighlightHelper.highlight(headTitle));
        int icon = group.getIconRes();
        iconView.setImageResource(icon);
        expandStatsView.setSelected(group.isSelected());
        expandStatsView.setVisibility(group.isExpandable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the header view of the next group after currentGroup. Returns null when
     * currentGroup is null or is the last one.
     */
    private View nextGroupView() {
        refreshHeader(true);
        if (currentGroup == null) {
            return null;
        }
        // Example: with groups [movie, video, photo] and current video, index 1 leads to photo.
        // Its view is returned only if the layout manager has it laid out, and otherwise the
        // result is null.
        List<FavoriteTitle> headers = new ArrayList<>(groups);
        int index = headers.indexOf(currentGroup);
        if(index < 0 || index >= headers.size() - 1) {
            return null;
        }
        FavoriteTitle nextGroup = headers.get(index +1);
        int nextIndex = adapter.getItems().indexOf(nextGroup);
        return layoutManager.findViewByPosition(nextIndex);
    }
}
