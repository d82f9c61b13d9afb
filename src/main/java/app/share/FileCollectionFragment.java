/*
 * Turns the media items of an existing message into a named collection with a cover. onViewCreated
 * reads the media type from the arguments and builds the title bar, the header with the cover
 * image and title field, and a list whose layout depends on that type. It then loads the message's
 * items on a background task. The cover can be replaced through the picker or by an event from
 * FileEventCenter. The send button builds the collection in the background from the list items,
 * the cover and the title, hands it to BadgeManager and finishes the activity, while scrolling
 * fades in the title bar and switches the status bar style.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.RequestManager;

public class FileCollectionFragment extends BaseFragment {

    /**
     * Set in initViews before createAdapter runs, because createHeader uses it as the parent when
     * inflating the header.
     */
    private View rootView;
    private BaseTitleBar titleBar;
    /**
     * The builder is kept so that onScrollChanged can swap the back icon and rebuild the config as
     * the user scrolls.
     */
    private BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder titleBarConfig;

    private Button sendButton;
    private RecyclerView recyclerView;
    private View headerView;

    private ImageView coverImage;
    private EditText titleEdit;
    /**
     * Read from the arguments in onViewCreated before any view is built. It selects the list
     * layout, the hint, the default title and the type value sent with tracking events.
     */
    private MediaType type;
    /**
     * Written on the background thread in saveCollection and read in its onComplete.
     */
    private FolderInfo task;
    /**
     * Loaded from the arguments on the background thread in loadSelectedItems. fillTitle and the
     * cover setup read it afterwards.
     */
    private Post item;
    private ForwardMediaAdapter adapter;

    /**
     * Created in createHeader, which must run before onActivityResult, because that method
     * forwards every result to it.
     */
    private CoverPicker fileSelector;
    /**
     * Only records which source the user chose for tracking; the path callback does nothing here.
     */
    private CoverPicker.PickListener fileSelectListener = new CoverPicker.PickListener() {

        @Override
        public void onAvatarPathSelected(String avatarUrl) {

        }

        @Override
        public void onSourceSelected(int src) {
            // Only the two listed source values produce a tracking event; any other value is
            // ignored.
            switch (src) {
                case 258:
                    reportAlbumPick();
                    break;
                case 259:
                    reportTakePhoto();
                    break;
                default:
                    break;
            }
        }
    };

    private GridLayoutManager layoutManager;
    private RequestManager imageLoader;
    /**
     * The item most recently passed to loadCover, used by saveCollection as the second cover
     * choice.
     */
    private MediaItem2 currentFile;
    /**
     * First set to the message's uploader when the items load, and later replaced by a picked
     * item.
     */
    private MediaItem2 selectedFile;
    /**
     * Fired when a new cover item is picked. It replaces the cover that came with the message, and
     * saveCollection gives it first priority. It is registered during view setup and removed in
     * onDestroyView().
     */
    private FileEventCenter.ChatListener selectListener = new FileEventCenter.ChatListenerAdapter() {

        @Override
        public void onMessage(MediaItem2 mediaItem) {
            // Setting this, plus currentFile through loadCover, makes the picked item the cover
            // that saveCollection uses.
            selectedFile = mediaItem;
            reportCoverEdit(type, true);
            loadCover(mediaItem);
        }

    };
    private SystemBarHelper systemUiHelper;
    /**
     * Running total of the vertical deltas reported to scrollListener, used as the list's scroll
     * offset.
     */
    private long scrollY;

    private LoadingDialog loadingDialog;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // For example, a header 600 px tall under a 150 px title bar gives a contentHeight of
            // 450. A total scroll of 225 gives an alpha of 0.5, and 450 or more gives 1.0 or
            // higher.
            scrollY += dy;
            int contentHeight = headerView.getHeight() - titleBar.getHeight();
            float alpha;
            alpha = (float) scrollY / (float) contentHeight;

            onScrollChanged(alpha);
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        return inflater.inflate(R.layout.file_collection_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // The media type is fetched from AppContext under the key found in the arguments, and
            // stays null when there are no arguments.
            type = (MediaType) (AppContext.getObject(getArguments().getString("key_type")));
        }

        // The title bar and views must exist before loadSelectedItems, because its completion
        // fills the adapter, the cover and the title field.
        initTitleBar(view);
        initViews(view);

        loadSelectedItems();

        FileEventCenter.getInstance().addListener(selectListener);

        // loadCover reads imageLoader, which is assigned here after the background load has been
        // started.
        imageLoader = ImageCacheUtil.getRequestManagerFor(this);

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the keyboard that fillTitle opens, so it does not stay up after the screen
        // leaves.
        KeyboardUtil.hideKeyboard(getContext(), titleEdit);

    }

    @Override
    public boolean canSlideBack() {

        // Logs a back event each time the back-swipe check is made, then defers to the base class.
        Tracker.clickVe(EventBuilder.of("/CollectionCreate").append("/Back").append("/0")
                        .build()

        );

        return super.canSlideBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FileEventCenter.getInstance().removeListener(selectListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker sees the result first, so it can handle its own album or camera request.
        fileSelector.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Called once the items have loaded.
     */
    public void setDoneText() {
        sendButton.setText(R.string.common_operate_done_caps);
    }

    private void initTitleBar(View view) {
        titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        // The bar starts with a transparent background and a white back icon. onScrollChanged
        // replaces both as the header scrolls away.
        titleBarConfig = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().showBack(true)
                                                                   .fitStatusBar(true)
                                                                   .backIcon(R.drawable.titlebar_white)
                                                                   .backgroundColor(
                                                                           getResources().getColor(R.color.common_white_transparent_0))
                                                                   .titleColor(
                                                                           getResources().getColor(R.color.common_textcolor_333333))
                                                                   .backClickListener(
                                                                           new View
                                                                                   .OnClickListener() {

                                                                       @Override
                                                                       public void onClick(View
                                                                                                   v) {

                                                                           // Leaves through the activity's normal back
                                                                           // handling.
                                                                           getActivity().onBackPressed();
                                                                       }
                                                                   })

        ;
        titleBar.setConfig(titleBarConfig.build());
    }

    private void initViews(View view) {

        rootView = view;

        sendButton = (Button) view.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores repeated taps that come too quickly, so only one save starts.
                if (ViewUtils.isFastClick(v)) {
                    return;
                }

                // With no items there is nothing to save. This guard also keeps saveCollection's
                // fallback to the first item from reading an empty list.
                if (adapter.getItems().isEmpty()) {
                    return;
                }

                saveCollection();

                reportDone(type);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Video, music and file lists use one column. Photos use four columns plus
        // GridSpacingDecoration.
        if (type == MediaType.VIDEO || type == MediaType.MUSIC || type == MediaType.FILE) {
            layoutManager = new GridLayoutManager(getContext(), 1);
        } else if (type == MediaType.PHOTO) {
            layoutManager = new GridLayoutManager(getContext(), 4);

            recyclerView.addItemDecoration(
                    new GridSpacingDecoration(
                            (int) (getActivity().getResources()
                                        .getDimension(R.dimen.common_10))));

        }

        recyclerView.setLayoutManager(layoutManager);
        // createAdapter also builds the header, so coverImage, titleEdit and fileSelector exist
        // from this point on.
        recyclerView.setAdapter(createAdapter());

        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(0);

        recyclerView.addOnScrollListener(scrollListener);

        reportPageView();

    }

    private void loadSelectedItems() {
        // Reads the message on a background thread and collects each entry's transfer task,
        // skipping entries that have none. The UI is filled in onComplete.
        TaskRunner.execute(new TaskRunner.BackgroundTask() {

            // Filled in doInBackground and read in onComplete on the same task instance.
            List<MediaItem2> mediaItems = new ArrayList<>();

            @Override
            public void doInBackground() {

                if (getArguments() != null) {
                    item = (Post) (AppContext.getObject(
                            getArguments().getString("key_item")));
                }

                if (item != null) {
                    for (FileEntry entry : item
                            .getMessage().getFolderInfo().getItems()) {
                        MediaItem2 fileItem = entry.getTransferTask();
                        if (fileItem == null) {
                            continue;
                        }
                        mediaItems.add(fileItem);
                    }
                }

            }

            @Override
            public void onComplete(Exception error) {

                // With no message or no usable entries, getActivity() is finished and nothing is shown.
                if (item == null || mediaItems.isEmpty()) {
                    getActivity().finish();
                } else {

                    // The message's uploader becomes the starting cover, so saveCollection prefers
                    // it to the last loaded cover until the user picks another.
                    selectedFile = item.getMessage().getFolderInfo().getUploader();
                    loadCover(selectedFile);

                    adapter.setData(mediaItems);

                    // The title is filled only after the data arrives, because it comes from the
                    // loaded message.
                    fillTitle();

                    setDoneText();

                }
            }
        });

    }

    private ForwardMediaAdapter createAdapter() {
        // The adapter starts with null data; setData in loadSelectedItems supplies the items
        // later.
        adapter = new ForwardMediaAdapter(null, false, this.type);

        // The header sits at adapter position 0, which GridSpacingDecoration skips.
        adapter.addHeaderView(createHeader());
        return adapter;
    }

    private View createHeader() {

        fileSelector = new CoverPicker(getActivity(), false, fileSelectListener, false);

        headerView = LayoutInflater.from(getContext())
                                   .inflate(R.layout.file_collection_header, (ViewGroup) rootView,
                                            false);
        coverImage = (ImageView) headerView.findViewById(R.id.cover);
        titleEdit = (EditText) headerView.findViewById(R.id.file_header_edit);

        updateHint();

        // The tip view in the header layout is always hidden on this screen.
        headerView.findViewById(R.id.file_collection_tip).setVisibility(View.GONE);

        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requests storage permission and shows the cover picker once it is granted.
                getPreviousFragment();
                reportCoverClick(type);

            }
        });

        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isDone = false;
                // Only the Done action closes the keyboard and is consumed. Other actions return
                // false and fall through to default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            getActivity().getWindow().getDecorView().getWindowToken(),
                            0);

                    isDone = true;
                }
                return isDone;

            }
        });
        return headerView;
    }

    private void fillTitle() {

        String title = item.getMessage().getFolderInfo().getName();
        // A null or empty name leaves the field empty with the cursor at 0. A name like "Trip"
        // puts the cursor after its 4 characters.
        titleEdit.setText(TextUtils.isEmpty(title) ? "" : title);
        titleEdit.setSelection(TextUtils.isEmpty(title) ? 0 : title.length());

        showKeyboardDelayed();

    }

    private void showKeyboardDelayed() {
        // The keyboard appears 300 ms after the title is filled, not at once.
        titleEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtil.showKeyboard(getContext(), titleEdit);
            }

        }, 300L);
    }

    private void updateHint() {

        // Starts from the general text. FILE and a null type keep it, while video, music and photo
        // get their own hint.
        String text = getString(
                R.string.file_collection_text);
        if (type == MediaType.VIDEO) {
            text = getString(R.string.file_collection_text_video);
        } else if (type == MediaType.MUSIC) {
            text = getString(R.string.file_collection_text_music);
        } else if (type == MediaType.PHOTO) {
            text = getString(R.string.file_collection_text_photo);
        }

        titleEdit.setHint(text);

    }

    private void showLoading() {

        // A new dialog is made on every call, and dismissLoading closes only the last one made.
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message",
                getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getChildFragmentManager(), "sendCode");

    }

    private void dismissLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    private void loadCover(MediaItem2 file) {

        currentFile = file;

        // Music items fall back to the music icon, and all other items fall back to the default
        // photo icon.
        if (currentFile instanceof MusicItem) {
            ImageLoadHelper.loadContentItem(
                    this.imageLoader,
                    file,
                    coverImage, R.drawable.chat_file_icon_music, 0,
                    null);
        } else {
            ImageLoadHelper.loadContentItem(
                    this.imageLoader,
                    file,
                    coverImage, R.drawable.common_photo_default_icon, 0,
                    null);
        }

    }

    /**
     * A blank title falls back to the trimmed hint. The cover is chosen in this order: the picked
     * or message cover, then the last loaded cover, then the first item. On completion the built
     * task goes to BadgeManager and getActivity() is finished.
     */
    private void saveCollection() {

        showLoading();

        TaskRunner.execute(new TaskRunner.BackgroundTask() {

            @Override
            public void doInBackground() {
                // For example, a title of "   " trims to empty, so the trimmed hint becomes the
                // collection name.
                String text = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    text = titleEdit.getHint().toString().trim();
                }

                // The list is non-empty here, because the only caller, the send button, returns
                // early on an empty list. That makes get(0) below valid.
                if (selectedFile == null) {
                    if (currentFile != null) {
                        task = FileInfoFactory.buildCollection(adapter.getItems(), currentFile,
                                                               text, type);

                    } else {
                        task = FileInfoFactory.buildCollection(adapter.getItems(), adapter.getItems()
                                                                                   .get(0), text,
                                                               type);
                    }
                } else {
                    task = FileInfoFactory.buildCollection(adapter.getItems(), selectedFile,
                                                           text, type);
                }

            }

            @Override
            public void onComplete(Exception error) {
                dismissLoading();
                BadgeManager.getInstance().notifyDetail(task);
                getActivity().finish();
            }
        });

    }

    protected void getPreviousFragment() {

        // On denial the event is only logged and the picker is not shown.
        PermissionManager.getInstance().request(this, PermissionManager.STORAGE_PERMISSIONS, new PermissionCallback() {

            @Override
            public void onGranted() {
                fileSelector.show();
                reportCoverGranted();

                Logger.info("UI.FileCollectionFragment",
                        "STORAGE_PERMISSION onGranted");
            }

            @Override
            public void onDenied(String permission) {
                Logger.info("UI.FileCollectionFragment",
                        "STORAGE_PERMISSION onDenied");
            }
        });

    }

    /**
     * Adds gaps around the cells of the four-column photo grid, leaving the header at position 0
     * without any gap.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                      RecyclerView.State state) {

            // position 0 is the header view
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }

            // Positions 1 to 4 form the first row under the header and get the full top gap. Later
            // rows get two thirds of it. With integer division, a spacing of 30 gives 20, and a
            // spacing of 10 gives 6.
            if (parent.getChildAdapterPosition(view) <= 4) {
                outRect.top = spacing;
            } else {
                outRect.top = spacing / 3 * 2;
            }

            outRect.bottom = 0;

            // For position 1 the index is 1, which gives a full left gap. Position 4 gives index 0
            // and a full right gap. Positions 2 and 3 split the gap in 2/3 and 1/3 parts, mirrored
            // so the inner gaps match.
            int index = parent.getChildAdapterPosition(view) % 4;
            if (index == 0) {
                outRect.right = spacing;
            } else if (index == 1) {
                outRect.left = spacing;
            } else if (index == 2) {
                outRect.left = spacing / 3 * 2;
                outRect.right = spacing / 3;
            } else if (index == 3) {
                outRect.left = spacing / 3;
                outRect.right = spacing / 3 * 2;
            }

        }
    }

    /**
     * Below an alpha of 1 the bar has no title, a partly opaque white background, a white back
     * icon and a dark status bar style. At 1 or more it shows the title, turns fully white, uses a
     * black back icon and asks for a light status bar.
     */
    private void onScrollChanged(float alpha) {

        String title = "";

        if (alpha >= 1.0f) {
            title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                // An empty title field shows the type's default title instead.
                title = getDefaultTitle();
            }
        }

        titleBar.setTitle(title);
        titleBar.setBackgroundColor(
                ColorUtil.withAlpha(alpha > 1.0f ? 1.0f : alpha, getResources().getColor(R.color.color_ffffff)));
        titleBarConfig.backIcon(
                alpha >= 1.0f ? R.drawable.common_btn_back_black
                        : R.drawable.titlebar_white);
        titleBar.setConfig(titleBarConfig.build());

        updateStatusBar(alpha >= 1.0f);

    }

    /**
     * Video and music have their own titles. Every other type, including FILE and null, uses the
     * photo title.
     */
    private String getDefaultTitle() {
        return getString(
                type == MediaType.VIDEO ? R.string.video_collection_title
                        : type == MediaType.MUSIC ? R.string.music_collection_title
                        : R.string.photo_collection_title);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    /**
     * Used by getLegacyColor, which drops the id if the activity has no such view.
     */
    protected int getTopViewId() {
        return R.id.top;
    }

    /**
     * Because this returns true, updateStatusBar always takes the branch that sets the status bar
     * color.
     */
    protected boolean useTopInset() {
        return true;
    }

    /**
     * Both this and getBackIconColor return transparent, so getStatusBarColor gives transparent on
     * any SDK level.
     */
    @Override
    public int getTitleColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getBackIconColor() {
        return android.R.color.transparent;
    }

    /**
     * Created once on first use. The top view id is kept only if it is positive and findViewById
     * on getActivity() finds it; otherwise the helper is built without one.
     */
    public SystemBarHelper getLegacyColor() {
        if (systemUiHelper == null) {
            int topViewId = getTopViewId();
            if (topViewId > 0) {
                if (getActivity().findViewById(getTopViewId()) == null) {
                    topViewId = 0;
                }
            }
            if (topViewId > 0) {
                systemUiHelper = new SystemBarHelper(getActivity(),
                        topViewId);
            } else {
                systemUiHelper = new SystemBarHelper(getActivity());
            }

        }
        return systemUiHelper;
    }

    /**
     * Sets the status bar color through the helper, then lets the layout draw behind the status
     * bar. The light status bar flag is added only on Android M and later, when lightTheme is
     * true.
     */
    protected void updateStatusBar(boolean lightTheme) {

        if (useTopInset()) {
            getLegacyColor().setStatusBarColor(getStatusBarColor());
        } else {
            getLegacyColor().setStatusBarEnabled(false);
        }

        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightTheme) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Returns the back icon color on Lollipop and later, and the title color before that.
     */
    private int getStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return getBackIconColor();
        } else {
            return getTitleColor();
        }
    }

    @Override
    public String getTitle() {
        return "/CollectionCreat";
    }

    /**
     * Like the other report methods, it sends the media type through typeName, so a null type is
     * logged as unknown.
     */
    private void reportPageView() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("type", typeName(type));

        Tracker.showVe(EventBuilder.of("/CollectionEdit")
                                   .append("/0")
                                   .append("/0")
                                   .build(), null, map);
    }

    private void reportCoverClick(MediaType type) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("type", typeName(type));

        Tracker.clickVe(
                EventBuilder.of("/CollectionEdit")
                            .append("/Cover")
                            .append("/0").build(),
                null,
                map);
    }

    /**
     * The only caller is selectListener, which always passes true, so only "success" is sent from
     * this class.
     */
    private void reportCoverEdit(MediaType type, boolean success) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("type", typeName(type));

        if (success) {
            map.put("status",
                    "success");
        } else {
            map.put("status",
                    "fail");
        }

        Tracker.clickVe(
                EventBuilder.of("/CollectionEdit")
                            .append("/Cover")
                            .append("/Edit").build(), null, map);

    }

    private void reportDone(MediaType type) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("type", typeName(type));

        Tracker.clickVe(
                EventBuilder.of("/CollectionEdit")
                            .append("/Done")
                            .append("/0").build(),
                null,
                map);

    }

    private void reportCoverGranted() {
        Tracker.showPopup(
                EventBuilder.of("/CollectionEdit")
                            .append("/Cover").build());
    }

    private void reportAlbumPick() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("type", typeName(type));

        Tracker.clickPopup(
                EventBuilder
                        .of("/CollectionCreate").append("/Cover").build(), null,
                "/Album", map);
    }

    private void reportTakePhoto() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("type", typeName(type));

        Tracker.clickPopup(
                EventBuilder
                        .of("/CollectionCreate").append("/Cover").build(), null,
                "/Takephoto", map);
    }

    /**
     * A null type becomes "unknown", and any other type is sent by its enum name.
     */
    private String typeName(MediaType type) {
        return type == null ? "unknown" : type.toString();
    }

}
