/*
 * Full-screen picker that first lists albums and, after one is tapped, that album's items in a
 * four-column grid. loadAlbums scans the albums on a background task, and showItems puts the
 * chosen list into both the fragment's items, which the span lookup reads, and the adapter.
 * Tapping a photo either returns its file URI as the activity result when need_crop is set, or
 * dispatches it through FileEventCenter; both paths then finish the activity. Back from an open
 * album restores the album list and its saved scroll position instead of leaving.
 */
package app.share;

import app.share.TaskRunner.BackgroundTask;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blizchat.R;
import com.meldalia.imt.snap.SnapActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private BaseTitleBar titleBar;
    private View emptyView;
    private ImageView emptyIcon;
    private GridLayoutManager layoutManager;
    private PhotoAdapter adapter;
    private List<ListItem> items = new ArrayList<>();
    private List<BaseItem> albums = new ArrayList<>();
    private BaseItem openedAlbum;
    /**
     * Never reassigned here, so loading and the title always use photos.
     */
    private MediaType mediaType = MediaType.PHOTO;
    private CameraItem cameraItem = new CameraItem();
    /**
     * Position and pixel offset of the first visible row when an album was opened; -1 until then.
     */
    private int scrollPosition = -1;
    private int scrollOffset = 0;
    private boolean needCrop;

    private ItemListener<ListItem> itemClickListener = new ItemListener<ListItem>() {
        @Override
        public void onItemClick(ListItem item) {
            onItemClicked(item);
        }
    };

    /**
     * Finishes the host activity on any MediaItem2 dispatched while the view exists, including the
     * one this fragment sends for a picked photo.
     */
    private FileEventCenter.ChatListener finishListener = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onMessage(MediaItem2 carrier) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.avatar_photo_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTitleBar(view);
        initViews(view);
        loadAlbums();
        // Registered here and removed in onDestroyView() before the superclass call.
        FileEventCenter.getInstance().addListener(finishListener);
    }

    @Override
    public void onDestroyView() {
        FileEventCenter.getInstance().removeListener(finishListener);
        super.onDestroyView();
    }

    @Override
    public boolean canSlideBack() {
        // While an album is open, back is consumed: the album list is shown first so the saved
        // position exists in the adapter when scrolling to it.
        if (openedAlbum != null) {
            showItems(new ArrayList<>(albums));
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
            openedAlbum = null;
            return true;
        }
        return super.canSlideBack();
    }

    @Override
    public String getTitle() {
        return getPreviousTitle();
    }

    private void bindTitleBar(View rootView) {
        // Sets fitsSystemWindows on the host activity's content container, so this needs an
        // attached activity.
        getActivity().findViewById(R.id.content_fragment).setFitsSystemWindows(true);

        titleBar = rootView.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .title(getString(mediaType == MediaType.VIDEO ? R.string.album_video_title : R.string.album_photo_title))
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

    private void initViews(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave needCrop false, so photos go out through FileEventCenter.
            needCrop = bundle.getBoolean("need_crop");
        }
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new PhotoAdapter(ImageCacheUtil.getRequestManagerFor(this));
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(getActivity(), 4);
        // albums take the whole row, photos one cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Example: with four columns, each album takes all 4 spans and fills a row, while
                // photos take 1 and sit four to a row; out-of-range positions count as 1.
                if (i >= items.size() || !(items.get(i) instanceof BaseItem)) {
                    return 1;
                }
                return 4;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyIcon = rootView.findViewById(R.id.empty_icon);
    }


    private void loadAlbums() {
        TaskRunner.run(new BackgroundTask() {
            @Override
            public void execute() throws LoadException {
                ContentSource sc = DataRepository.getInstance().getContentSource();
                BaseItem root = sc.createContainer(mediaType, "albums");
                for (BaseItem album : root.getSubContainers()) {
                    // Only albums not yet scanned are loaded, so already scanned ones keep their
                    // contents.
                    if (!album.isScanned()) {
                        sc.loadContainer(album);
                    }
                }
                albums.addAll(root.getSubContainers());
            }

            @Override
            public void onComplete(Exception e) {
                // Runs whether or not execute threw; e is ignored and whatever albums were added
                // are shown.
                showItems(new ArrayList<ListItem>(albums));
            }
        });
    }

    private void showItems(List<ListItem> items) {
        this.items.clear();
        // A null list leaves items empty without touching the views or the adapter.
        if (items == null) {
            return;
        }

        this.items.addAll(items);

        // On an empty list the adapter keeps its old rows, but the grid is hidden behind the empty
        // view.
        if (this.items == null || this.items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(R.drawable.album_empty_icon);
            return;
        }
        Logger.debug("PhotoFragment", "pics item:" + this.items);
        adapter.setItems(this.items);
        emptyView.setVisibility(View.GONE);
        emptyIcon.setImageResource(0);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void onItemClicked(ListItem item) {
        if (item instanceof BaseItem) {
            // Saved before the list is replaced, while the top child still belongs to the album
            // list.
            saveScrollPosition();
            BaseItem ca = (BaseItem) item;

            showItems(new ArrayList<ListItem>(ca.getItems()));

            openedAlbum = ca;
            return;
        }

        if (item instanceof MediaItem2) {
            MediaItem2 mi = (MediaItem2) item;
            if (needCrop) {
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(mi.getPath())));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // Without crop the photo is broadcast; CoverPicker's dialog listener, when
                // observing, and finishListener both react to it.
                FileEventCenter.getInstance().dispatchMessage(mi);
                getActivity().finish();
            }
            return;
        }

        if (item instanceof CameraItem) {
            requestCamera();
        }
    }


    private void saveScrollPosition() {
        // Example: if the first visible child is adapter position 5 and sits 30 px above the top,
        // this stores 5 and -30 for scrollToPositionWithOffset.
        View topChild = layoutManager.getChildAt(0);

        scrollPosition = layoutManager.getPosition(topChild);
        scrollOffset = topChild.getTop();
    }

    private void requestCamera() {
        PermissionManager.getInstance().request(getActivity(), PermissionManager.CAMERA_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                launchCamera();
            }

            @Override
            public void onDenied(String message) {

            }
        });
    }


    private void launchCamera() {
        try {
            Intent intent = new Intent(getActivity(), SnapActivity.class);
            intent.putExtra("key_profile_takephoto", true);
            // Started without a request code, unlike CoverPicker's camera launch.
            startActivity(intent);
        } catch (Exception e) {

        }
    }


}
