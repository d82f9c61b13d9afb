/*
 * Shows a shared chat message inside a post as one of five layouts: a single file, a single photo,
 * a single video, a folder summary, or a photo grid. Construction inflates a base layout of
 * ViewStubs and registers a file-event listener and a folder-detail listener, and unbind removes
 * both. bind stores the activity, post and Glide loader, picks a layout with resolveLayoutType,
 * inflates the matching stub and fills it through refresh, which runs again when folder details
 * arrive. Cover changes go through a storage permission request to a CoverPicker, whose activity
 * results come in through handleActivityResult, and media events for type 4 messages replace the
 * shown video cover.
 */
package com.meldalia.imt.share;

import app.share.FileInfoFactory;
import app.share.FileIconLoader;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.BadgeManager;
import app.share.ItemBinder;
import app.share.BaseRecyclerAdapter;
import app.share.BaseViewHolder;
import app.share.ChatMessage;
import app.share.Post;
import app.share.CoverPicker;
import app.share.EventBuilder;
import app.share.FileEntry;
import app.share.FileEventCenter;
import app.share.FileCollectionFragment;
import app.share.FileUtils;
import app.share.AppContext;
import app.share.FolderInfo;
import app.share.HighlightHelper;
import app.share.ImageLoadHelper;
import app.share.ImageLoader2;
import app.share.MediaItem2;
import app.share.MediaType;
import app.share.NumberFormatter;
import app.share.PermissionCallback;
import app.share.PermissionManager;
import app.share.StringUtils;
import app.share.TaskRunner;
import app.share.Tracker;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

public class PostInfoView extends ConstraintLayout {

    /**
     * Layout kinds returned by resolveLayoutType and kept in boundLayoutType; each one selects one
     * ViewStub in bind and one binder in refresh.
     */
    private static final int VIEW_TYPE_FILE = 1;

    private static final int VIEW_TYPE_PHOTO = 2;

    private static final int VIEW_TYPE_VIDEO = 3;

    private static final int VIEW_TYPE_FOLDER = 4;

    /**
     * A grid of several photos, filled through PhotoGridAdapter.
     */
    private static final int VIEW_TYPE_PHOTOS = 5;

    private Activity activity;

    private RequestManager imageLoader;

    private Post shareInfo;

    private View contentView;

    /**
     * Set from the message's isQueued flag in bind. When true, loaders use the local file path if
     * that file exists, and otherwise fall back to the remote URL.
     */
    private boolean preferOriginal;

    /**
     * The message of shareInfo, cached by bind; the media listener, the cover click and the video
     * binder read its type and extras.
     */
    private ChatMessage item;

    /**
     * Fixed by bind, so refresh reruns the binder for the stub that was actually inflated, even
     * after new folder info would make resolveLayoutType pick another layout.
     */
    private int boundLayoutType;

    /**
     * Compared with currentRatio in applyAspect only to tell which aspect string was written last;
     * no size is calculated from these values.
     */
    private float videoRatio = 3f / 10;

    private float defaultRatio = 1f / 4;

    /**
     * Starts at 0, so the first applyAspect call always writes its ratio.
     */
    private float currentRatio;

    /**
     * Created in bind, so handleActivityResult may only be called after bind.
     */
    private CoverPicker imagePicker;

    /**
     * Assigned by bindVideoView or bindFolderView; it is null until one of them runs, and it can
     * stay null when the folder layout has no change_cover view.
     */
    public View changeCoverView;

    public PostInfoView(Context context) {
        this(context, null);
    }

    public PostInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PostInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Runs at construction, so both listeners keep receiving events from their shared instances
     * until unbind is called.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.post_info_layout, this);
        FileEventCenter.getInstance().addListener(mediaListener);
        BadgeManager.getInstance().addActionListener(cacheListener);

    }


    /**
     * Meant to run once per view, because an inflated ViewStub is replaced in the hierarchy and
     * its id no longer finds a stub. It caches the message, builds the cover picker, chooses the
     * layout, inflates that stub, stretches it to full width with wrapped height and fills it
     * through refresh.
     */
    public void bind(Activity activity, Post shareInfo, RequestManager imageLoader) {
        this.shareInfo = shareInfo;
        this.activity = activity;
        this.imageLoader = imageLoader;

        item = this.shareInfo.getMessage();
        preferOriginal = item.isQueued();

        imagePicker = new CoverPicker(this.activity,
            false,
            pickerCallback, false);

        // Example: a type 6 message whose folder holds three photos gives VIEW_TYPE_PHOTOS, so the
        // photos stub is inflated.
        int fileType = resolveLayoutType(this.shareInfo);
        boundLayoutType = fileType;

        if (fileType == VIEW_TYPE_FILE) {
            contentView = ((ViewStub) findViewById(R.id.file)).inflate();
        } else if (fileType == VIEW_TYPE_PHOTO) {
            contentView = ((ViewStub) findViewById(R.id.photo)).inflate();
        } else if (fileType == VIEW_TYPE_VIDEO) {
            contentView = ((ViewStub) findViewById(R.id.video)).inflate();
        } else if (fileType == VIEW_TYPE_FOLDER) {
            contentView = ((ViewStub) findViewById(R.id.folder)).inflate();
        } else if (fileType == VIEW_TYPE_PHOTOS) {
            contentView = ((ViewStub) findViewById(R.id.photos)).inflate();
        }

        // Replaces the stub's params so the content spans the parent's width and wraps its height.
        contentView.setLayoutParams(new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public void unbind() {
        FileEventCenter.getInstance().removeListener(mediaListener);
        BadgeManager.getInstance().removeActionListener(cacheListener);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing until bind has set shareInfo. Re-runs the binder for the layout that bind
     * inflated, for example after new folder details arrive.
     */
    public void refresh() {

        if (shareInfo == null) {
            return;
        }

        int fileType = boundLayoutType;
        if (fileType == VIEW_TYPE_FILE) {
            bindFileView();

        } else if (fileType == VIEW_TYPE_PHOTO) {
            bindPhotoView();

        } else if (fileType == VIEW_TYPE_VIDEO) {
            bindVideoView();

        } else if (fileType == VIEW_TYPE_FOLDER) {
            bindFolderView();

        } else if (fileType == VIEW_TYPE_PHOTOS) {
            bindPhotosView();
        }
    }

    /**
     * Type 5 picks video or file from the content type of the message's transfer task, and types
     * 3, 2 and 4 map straight to file, photo and video. For type 6, a one-item folder uses the
     * matching single layout: file and music go to file, photo to photo, video to video. A folder
     * of several photos uses the grid, and every other folder uses the folder layout. Any other
     * message type falls back to the file layout.
     */
    protected int resolveLayoutType(Post info) {
        ChatMessage message = info.getMessage();
        if (message.getType() == 5) {
            boolean isVideo = FileInfoFactory.getContentType(
                message.getFileInfo().getTransferTask())
                == MediaType.VIDEO;

            return isVideo ? VIEW_TYPE_VIDEO : VIEW_TYPE_FILE;

        } else if (message.getType() == 3) {
            return VIEW_TYPE_FILE;

        } else if (message.getType() == 2) {
            return VIEW_TYPE_PHOTO;

        } else if (message.getType() == 4) {
            return VIEW_TYPE_VIDEO;

        } else if (message.getType() == 6) {
            MediaType mediaType = message.getFolderInfo().getType();
            if (mediaType == MediaType.FILE || mediaType == MediaType.MUSIC) {

                if (message.getFolderInfo().getItems().size() == 1) {
                    return VIEW_TYPE_FILE;
                } else {
                    return VIEW_TYPE_FOLDER;
                }
            } else if (mediaType == MediaType.PHOTO) {
                if (message.getFolderInfo().getItems().size() == 1) {
                    return VIEW_TYPE_PHOTO;
                } else {
                    return VIEW_TYPE_PHOTOS;
                }
            } else if (mediaType == MediaType.VIDEO) {
                if (message.getFolderInfo().getItems().size() == 1) {
                    return VIEW_TYPE_VIDEO;
                } else {
                    return VIEW_TYPE_FOLDER;
                }
            } else {
                return VIEW_TYPE_FOLDER;
            }
        }
        return VIEW_TYPE_FILE;
    }

    /**
     * Shows the first entry's icon and title. The title view is hidden when the title is empty,
     * and the play icon is visible only when the message's raw type is 3.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private void bindFileView() {
        FileEntry fileEntry = shareInfo
                .getMessage()
                .getFileAt(0);

        ImageView preview = (ImageView) contentView.findViewById(R.id.file_cover);
        ImageView playIcon = (ImageView) contentView.findViewById(R.id.start_icon);
        playIcon.setVisibility(View.GONE);

        TextView fileTitle = (TextView) contentView.findViewById(R.id.file_name);

        boolean shouldHide = TextUtils.isEmpty(fileEntry.getTitle());
        fileTitle.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        fileTitle.setText(shouldHide? "" : fileEntry.getTitle());

        playIcon.setVisibility(shareInfo
            .getMessage().getRawType() != 3
            ? View.GONE : View.VISIBLE);

        FileIconLoader.loadFileIcon(
                imageLoader,
                fileEntry,
                preview, shareInfo.getMessage().isUnfinished());

    }

    /**
     * Returns early when the message has no first entry. Otherwise it sizes the photo view first,
     * then loads the local file when preferOriginal is set and the file exists, and the remote URL
     * otherwise.
     */
    private void bindPhotoView() {
        FileEntry fileEntry = shareInfo
            .getMessage()
            .getFileAt(0);

        if (fileEntry == null) {
            return;
        }

        ImageView photoView = (ImageView) contentView.findViewById(R.id.photo);

        applyPhotoSize(activity, photoView.getLayoutParams(), fileEntry);

        String imageUrl = preferOriginal
            && FileUtils.exists(fileEntry.getPath()) ?
            fileEntry.getPath() : fileEntry.getRemoteUrl();

        ImageLoadHelper.loadUrl(imageLoader,
            imageUrl,
            photoView,
            R.drawable.common_photo_default_icon,
            Priority.NORMAL,
            null);
    }

    /**
     * Sets the view box from the photo's size, where a zero width or height counts as common_140.
     * A tall photo gets height common_140 and a matching width, and any other photo gets width
     * common_157 and a matching height. Small photos are scaled up, and the short side of a
     * scaled-down photo is floored at common_40.
     */
    private void applyPhotoSize(Context context,
        ViewGroup.LayoutParams layoutParams,
        FileEntry fileEntry) {

        int minSize = (int) context.getResources().getDimension(R.dimen.common_140);
        int minThumbSize = (int) context.getResources().getDimension(R.dimen.common_40);

        int fileWidth = fileEntry.getWidth() == 0 ? minSize : fileEntry.getWidth();
        int fileHeight = fileEntry.getHeight() == 0 ? minSize : fileEntry.getHeight();

        int viewWidth;
        int viewHeight;
        boolean isTall = fileWidth < fileHeight;

        // Example with common_140 at 140 px and common_40 at 40 px: a 100x300 photo gives
        // scaleRatio of about 2.14, so the box is 140 high and ceil(46.67) = 47 wide. A 60x100
        // photo gives scaleRatio below 1 and is scaled up to 84x140 by integer math.
        if (isTall) {
            float scaleRatio = (float) fileHeight / minSize;
            if (scaleRatio <= 1) {
                viewHeight = minSize;
                viewWidth = fileWidth * minSize / fileHeight;
            } else {
                viewHeight = minSize;
                viewWidth = (int) Math.ceil(fileWidth / scaleRatio);
                if (viewWidth < minThumbSize) {
                    viewWidth = minThumbSize;
                }
            }
        } else {
             // minSize is replaced only here, after zero sizes were already defaulted to the
             // common_140 value. With 140 and 157 px, an unknown 0x0 size becomes 140x140; it is
             // not tall and scaleRatio 140/157 is at most 1, so the box is 157x157.
             minSize = (int) context.getResources().getDimension(R.dimen.common_157);

            float scaleRatio = (float) fileWidth / minSize;
            if (scaleRatio <= 1) {
                viewWidth = minSize;
                viewHeight = fileHeight * minSize / fileWidth;
            } else {
                viewWidth = minSize;
                // Example: a 400x100 photo with minSize 157 gives scaleRatio of about 2.55, so the
                // height is ceil(39.25) = 40.
                viewHeight = (int) Math.ceil(fileHeight / scaleRatio);
                if (viewHeight < minThumbSize) {
                    viewHeight = minThumbSize;
                }
                if (viewHeight < minThumbSize) {
                    viewWidth = viewWidth * minThumbSize / viewHeight;
                }
            }
        }
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
    }

    /**
     * Its view types 1 to 3 belong to this adapter only and are unrelated to the outer layout
     * constants. photoCount holds the folder's full photo count, which can exceed the nine cells
     * shown.
     */
    public class PhotoGridAdapter extends BaseRecyclerAdapter<FileEntry, BaseViewHolder> {

        private int photoCount;

        private int singleType = 1;

        private int moreType = 2;

        private int placeholderType = 3;

        public PhotoGridAdapter() {
            super(null);

            initialize();
        }

        /**
         * fillPhotoGrid sets this to the untrimmed count before calling setData.
         */
        public void setPhotoCount(int count) {
            this.photoCount = count;
        }

        @Override
        protected int getViewType(FileEntry item) {
            // Padding cells are recognised by their class, not by their content.
            if (item instanceof PlaceholderItem) {
                return placeholderType;
            }
            // the ninth cell shows how many photos are not displayed
            boolean moreView = photoCount > 9
                && getItems().size() == 9
                && getItems().indexOf(item) == 8;

            // Example: 14 photos trimmed to nine cells make the cell at index 8 the more cell.
            // With exactly nine photos, photoCount is not above 9, so all nine cells are plain
            // photos.
            return moreView ? moreType : singleType;
        }

        @Override
        public void registerBinders() {
            // Each binder's getViewType returns one of the three values that the adapter's
            // getViewType can return.
            registerBinder(new PhotoBinder());
            registerBinder(new MorePhotoBinder());
            registerBinder(new PlaceholderBinder());
        }

        public class PhotoBinder extends ItemBinder<FileEntry, BaseViewHolder> {

            @Override
            public int getViewType() {
                return singleType;
            }

            @Override
            public void bindHolder(BaseViewHolder holder, FileEntry data, int position) {
                String imageUrl = preferOriginal
                    && FileUtils.exists(data.getPath()) ?
                    data.getPath() : data.getRemoteUrl();

                ImageLoadHelper.loadUrl(imageLoader,
                    imageUrl,
                    (ImageView) holder.getView(R.id.photo),
                    R.drawable.common_photo_default_icon,
                    Priority.NORMAL,
                    null
                );
            }

            @Override
            public int getLayoutId() {
                return R.layout.post_photos_item;
            }
        }

        public class MorePhotoBinder extends ItemBinder<FileEntry, BaseViewHolder> {

            @Override
            public int getViewType() {
                return moreType;
            }

            @Override
            public void bindHolder(BaseViewHolder holder, FileEntry data, int position) {
                // Subtraction and concatenation bind left to right, so the number is computed
                // first. Example: 14 photos with nine cells in the adapter gives "5+".
                holder.setText(R.id.total_size, photoCount - items.size() + "+");
                String imageUrl = preferOriginal
                    && FileUtils.exists(data.getPath()) ?
                    data.getPath() : data.getRemoteUrl();

                ImageLoadHelper.loadUrl(imageLoader,
                    imageUrl,
                    (ImageView) holder.getView(R.id.more_photo),
                    R.drawable.common_photo_default_icon,
                    Priority.NORMAL,
                    null
                );
            }

            @Override
            public int getLayoutId() {
                return R.layout.more_post_photo_item;
            }
        }

        public class PlaceholderBinder extends ItemBinder<FileEntry, BaseViewHolder> {

            @Override
            public int getViewType() {
                return placeholderType;
            }

            @Override
            public void bindHolder(BaseViewHolder holder, FileEntry data, int position) {

            }

            @Override
            public int getLayoutId() {
                return R.layout.empty_place_holder_photo_item;
            }
        }
    }

    /**
     * Builds a new three-column adapter on every refresh and fills it from the message's folder
     * info.
     */
    private void bindPhotosView() {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.photos);
        PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(photoGridAdapter);

        fillPhotoGrid(photoGridAdapter, shareInfo.getMessage().getFolderInfo());
    }

    /**
     * Returns without setting data when the folder info is missing or has no items. Short lists
     * are padded so the cells line up in the three columns.
     */
    private void fillPhotoGrid(PhotoGridAdapter adapter, FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        // Copied so the placeholders added below leave the folder's own item list unchanged.
        List<FileEntry> fileEntries = new ArrayList<>(folderInfo.getItems());
        if (fileEntries.isEmpty()) {
            return;
        }

        // The full count is recorded before trimming, so the more cell can report the hidden
        // remainder.
        adapter.setPhotoCount(fileEntries.size());

        // pad the three-column grid with placeholders
        if (fileEntries.size() > 9) {
            fileEntries = fileEntries.subList(0, 9);
        } else {
            // Counts of 2, 5 and 8 get one trailing placeholder that fills the last row; for
            // example, five photos become six cells in two rows. Counts of 1, 3, 6 and 9 get no
            // padding.
            if (fileEntries.size() == 2
                || fileEntries.size() == 5
                || fileEntries.size() == 8) {
                fileEntries.add(new PlaceholderItem());

            } else if (fileEntries.size() == 4) {
                // Four photos become two rows of two: a placeholder at index 2 ends the first row
                // and another one ends the second.
                fileEntries.add(2, new PlaceholderItem());
                fileEntries.add(new PlaceholderItem());

            } else if (fileEntries.size() == 7) {
                // Seven photos get two trailing placeholders, which makes nine cells.
                fileEntries.add(new PlaceholderItem());
                fileEntries.add(new PlaceholderItem());
            }
        }

        adapter.setData(fileEntries);
    }

    /**
     * Wires the change-cover button first, hidden when the message has the remote_checked extra,
     * so the button works even when the early return below skips the rest. Then it sets the time
     * label, sizes the cover, loads its image and sets the title.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private void bindVideoView() {
        changeCoverView = contentView.findViewById(R.id.change_cover);
        changeCoverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeCoverClick();
            }
        });

        changeCoverView.setVisibility(item
                .getBooleanExtra("remote_checked", false)
                ? View.GONE
                : View.VISIBLE);

        ImageView previewView = (ImageView) contentView.findViewById(R.id.video_cover);
        TextView title = (TextView) contentView.findViewById(R.id.video_title);
        TextView duration = (TextView) contentView.findViewById(R.id.video_time);

        ViewGroup.LayoutParams viewLayout = previewView.getLayoutParams();

        FileEntry fileEntry = shareInfo
                .getMessage()
                .getFileAt(0);

        if (fileEntry == null) {
            return;
        }

        // A value of -1 hides the time label; any other getFileSize value is shown through
        // formatDuration.
        if (fileEntry.getFileSize() != -1) {
            duration.setVisibility(View.VISIBLE);
            duration.setText(NumberFormatter.formatDuration(
                fileEntry.getFileSize()));
        } else {
            duration.setVisibility(View.GONE);
        }

        sizeVideoView(activity, viewLayout, fileEntry);

        loadVideoImage(fileEntry, preferOriginal, previewView);

        bindVideoTitle(fileEntry, title);
    }


    /**
     * Logs the edit-cover click first, even when the request stops below. Types 4 and 6 always go
     * on, while other types stop when the remote_checked extra is set. The picker opens only after
     * the storage permissions are granted, and a denial does nothing.
     */
    protected void onChangeCoverClick() {
        navigateEditCover();

        if (item.getType() == 4
            || item.getType() == 6) {
            // videos and folders may always change their cover
        } else {
            if (item.getBooleanExtra("remote_checked", false)) {
                return;
            }
        }

        PermissionManager.getInstance().request(
                activity,
                PermissionManager.STORAGE_PERMISSIONS,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        imagePicker.show();
                    }

                    @Override
                    public void onDenied(String cancelPermission) {
                    }
                });
    }


    /**
     * Called from the media listener with a local path, and loads that path into the video cover
     * view.
     */
    private void loadVideoCover(String itemPath) {
        ImageView previewView = (ImageView) contentView.findViewById(R.id.video_cover);

        ImageLoadHelper.loadUrl(imageLoader,
            itemPath,
            previewView,
            R.drawable.common_video_default_icon,
            Priority.NORMAL,
            null);
    }

    /**
     * Hidden when the formatted title is empty. Otherwise the text starts with two spaces and the
     * image span covers only the first, so the video icon takes that space and the second space
     * separates it from the title.
     */
    private void bindVideoTitle(FileEntry fileEntry, TextView title) {
        if (fileEntry == null) {
            title.setVisibility(View.GONE);
            return;
        }

        boolean shouldHide = TextUtils.isEmpty(HighlightHelper
            .format(fileEntry.getTitle()));

        title.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        if (shouldHide) {
            title.setText("");

        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                "  ");

            ImageSpan span = new ImageSpan(activity,
                R.drawable.post_video_icon);
            spannableStringBuilder.setSpan(
                span,
                0,
                1,
                1);
            String location = HighlightHelper.format(
                fileEntry.getTitle());
            spannableStringBuilder.append(location); // 拼接内容
            title.setText(spannableStringBuilder); // 设置到TextView
        }
    }

    /*
     * Prefers the local file, then the medium image, then the remote url.
     */
    private void loadVideoImage(FileEntry fileEntry,
        boolean preferOriginal,
        ImageView video) {

        // This preferOriginal parameter shadows the field of the same name; bindVideoView passes
        // the field.
        String imageUrl = preferOriginal
            && FileUtils.exists(fileEntry.getPath()) ?
            fileEntry.getPath() : TextUtils.isEmpty(fileEntry.getMediumUrl()) ? fileEntry
            .getRemoteUrl() : fileEntry.getMediumUrl();

        ImageLoadHelper.loadUrl(imageLoader,
            imageUrl,
            video,
            R.drawable.common_video_default_icon,
            Priority.NORMAL,
            null);
    }

    /**
     * Sets only the width and leaves the height as it is; itemWidth is the screen width less
     * common_32. A tall video with known sizes is scaled to height common_185 and capped at
     * itemWidth, and anything else, including unknown zero sizes, takes itemWidth. Example with
     * 185 px: 720x1280 gives 720*185/1280 = 104 px after integer division.
     */
    private void sizeVideoView(Context context,
        ViewGroup.LayoutParams layoutParams,
        FileEntry fileEntry) {

        int minHeight = (int) context.getResources().getDimension(R.dimen.common_185);
        int itemWidth = StringUtils.getScreenWidth(activity)
            - (int) activity.getResources().getDimension(R.dimen.common_32);

        int fileHeight = fileEntry.getHeight();
        int fileWidth = fileEntry.getWidth();

        boolean isTall = fileWidth < fileHeight && fileHeight != 0 && fileWidth != 0;
        if (isTall) {
            layoutParams.width = Math.min(
                Math.max(1, fileWidth) * minHeight / Math.max(1, fileHeight),
                itemWidth);
        } else {
            layoutParams.width = itemWidth;
        }
    }

    /**
     * The folder layout may lack a change_cover view, hence the null check. That button and any
     * tap on the content both open the folder dialog. Views are looked up before the message and
     * folder info are checked, so a missing folder leaves them as inflated.
     */
    private void bindFolderView() {

        changeCoverView = contentView.findViewById(R.id.change_cover);

        if (changeCoverView != null) {
            changeCoverView.setVisibility(shareInfo.getMessage()
                .getBooleanExtra("remote_checked", false) ?
                View.GONE : View.VISIBLE);

            changeCoverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFolderDialog();
                }
            });
        }
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolderDialog();
            }
        });

        ImageView cover1 = (ImageView) contentView.findViewById(R.id.folder_cover);
        TextView title = (TextView) contentView.findViewById(R.id.folder_title);
        ImageView cover2 = (ImageView) contentView.findViewById(R.id.sub_item_cover);
        ImageView cover3 = (ImageView) contentView.findViewById(R.id.sub_item_cover2);
        View subCover1Start = contentView.findViewById(R.id.cover_start);
        View subCover2Start = contentView.findViewById(R.id.sub_cover_start);
        ImageView subStartView = (ImageView) contentView.findViewById(R.id.sub_file_start_icon);

        TextView totalSize = (TextView) contentView.findViewById(R.id.total_size);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) cover2.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) cover3.getLayoutParams();

        final ChatMessage v = shareInfo.getMessage();
        if (v == null) {
            return;
        }

        FolderInfo fileEntry = v.getFolderInfo();

        if (fileEntry == null) {
            return;
        }
        // The sub-cover aspect follows the folder type: video folders use 3:4 and all others use
        // 1:1.
        applyCoverRatio(fileEntry.getType(),
            layoutParams2, layoutParams3);

        bindFolderTitle(fileEntry, title);

        loadFolderCover(fileEntry,
            preferOriginal,
            cover1);

        bindFolderSubItems(fileEntry,
            preferOriginal,
            totalSize, subCover1Start, subCover2Start,
            subStartView, cover2, cover3);
    }

    /**
     * Acts only on type 6 messages, and opens nothing when the remote_checked extra is set.
     * Otherwise it serializes the folder type and the whole post with AppContext into the
     * fragment's arguments under key_type and key_item, starts the collection fragment in
     * CommonActivity, and then logs the click.
     */
    private void openFolderDialog() {
        if (shareInfo == null
            || shareInfo.getMessage() == null
            || shareInfo.getMessage().getType() != 6) {
            return;
        }

        if (shareInfo.getMessage().getBooleanExtra("remote_checked", false)) {

        } else {
            FileCollectionFragment fileCollection = new FileCollectionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_type",
                AppContext.serialize(shareInfo
                    .getMessage()
                    .getFolderInfo()
                    .getType()));

            bundle.putString("key_item",
                AppContext.serialize(shareInfo));

            fileCollection.setArguments(bundle);

            CommonActivity.startWithFragment(this.getContext(),
                fileCollection);

            navigateEditCollection();
        }
    }

    private void applyCoverRatio(MediaType type,
        ConstraintLayout.LayoutParams layoutParams2,
        ConstraintLayout.LayoutParams layoutParams3) {

        if (type == MediaType.VIDEO) {
            applyAspect(videoRatio, "W,3:4", layoutParams2, layoutParams3);
        } else {
            applyAspect(defaultRatio, "W,1:1", layoutParams2, layoutParams3);
        }
    }

    /**
     * Skips the write when the ratio key matches the last one applied. ratioStr uses
     * ConstraintLayout's dimensionRatio syntax, where "W,3:4" makes the width follow the height at
     * a width-to-height ratio of 3:4.
     */
    private void applyAspect(float ratio,
        String ratioStr,
        ConstraintLayout.LayoutParams layoutParams2,
        ConstraintLayout.LayoutParams layoutParams3) {

        if (currentRatio == ratio) {
            return;
        }
        currentRatio = ratio;
        // The served ConstraintLayout (1.1.3) keeps the parsed ratio value package-private and
        // takes the ratio from the dimensionRatio text at layout, so only the text is written.
        layoutParams2.dimensionRatio = ratioStr;
        layoutParams3.dimensionRatio = ratioStr;
    }

    /**
     * Uses the same two-space icon scheme as bindVideoTitle. The icon is the music icon for music
     * folders, the video icon for video folders, and the file icon for all others.
     */
    private void bindFolderTitle(FolderInfo fileInfo, TextView title) {
        if (fileInfo == null) {
            title.setVisibility(View.GONE);
            return;
        }

        boolean shouldHide = TextUtils.isEmpty(
            HighlightHelper.format(
                fileInfo.getName()));

        title.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        if (shouldHide) {
            title.setText("");

        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                "  ");

            int iconResId = R.drawable.post_folder_file_icon;
            if (fileInfo.getType() == MediaType.MUSIC) {
                iconResId = R.drawable.post_folder_music_icon;
            } else if (fileInfo.getType() == MediaType.VIDEO) {
                iconResId = R.drawable.post_video_icon;
            }

            ImageSpan span = new ImageSpan(activity,
                iconResId);
            spannableStringBuilder.setSpan(
                span,
                0,
                1,
                1);
            String location = HighlightHelper.format(
                fileInfo.getName());
            spannableStringBuilder.append(location); // 拼接内容
            title.setText(spannableStringBuilder); // 设置到TextView
        }
    }

    /**
     * The placeholder drawable follows the folder type. The uploader item is loaded from disk only
     * when preferOriginal is set, an uploader exists and its path exists; otherwise the folder's
     * thumb URL is used.
     */
    private void loadFolderCover(FolderInfo fileInfo,
        boolean preferOriginal,
        ImageView cover1) {

        int defaultResId = 0;

        if (fileInfo.getType() == MediaType.MUSIC) {
            defaultResId = R.drawable.post_folder_music_default_bg;

        } else if (fileInfo.getType() == MediaType.VIDEO) {
            defaultResId = R.drawable.common_video_default_icon;
        } else {
            defaultResId = R.drawable.post_folder_file_default_bg;
        }
        if (preferOriginal
            && fileInfo.getUploader() != null
            && FileUtils.exists(fileInfo.getUploader().getPath())) {
            ImageLoadHelper.loadContentItem(imageLoader,
                fileInfo.getUploader(),
                cover1, defaultResId);
        } else {
            ImageLoadHelper.loadUrl(imageLoader,
                fileInfo.getThumbUrl(),
                cover1, defaultResId,
                Priority.NORMAL, null);
        }
    }

    /**
     * Folders with fewer than two items return without touching these views. size is the item
     * count minus three; for example, 5 items give a "2+" label and 3 items hide the label.
     */
    private void bindFolderSubItems(FolderInfo folderInfo,
        boolean preferOriginal,
        TextView totalSize,
        View cover1Shadow,
        View cover2Shadow,
        ImageView coverStart,
        ImageView cover2,
        ImageView cover3) {

        if (folderInfo == null) {
            return;
        }
        List<FileEntry> fileEntries = folderInfo.getItems();
        if (fileEntries == null || fileEntries.size() <= 1) {
            return;
        }
        int size = fileEntries.size() - 3;
        // Music and video folders show both shadow overlays and show the start icon only when no
        // count label is shown. Other folders hide the shadows and the start icon.
        if (folderInfo.getType() == MediaType.MUSIC
            || folderInfo.getType() == MediaType.VIDEO) {

            if (size <= 0) {
                totalSize.setVisibility(View.GONE);
                coverStart.setVisibility(View.VISIBLE);
            } else {
                totalSize.setVisibility(View.VISIBLE);
                totalSize.setText(size
                    + "+");
                coverStart.setVisibility(View.GONE);
            }
            cover1Shadow.setVisibility(View.VISIBLE);
            cover2Shadow.setVisibility(View.VISIBLE);
            coverStart.setVisibility(size <= 0 ? View.VISIBLE : View.GONE);
        } else {
            if (size <= 0) {
                totalSize.setVisibility(View.GONE);
            } else {
                totalSize.setVisibility(View.VISIBLE);
                totalSize.setText(size
                    + "+");
            }

            cover1Shadow.setVisibility(View.GONE);
            cover2Shadow.setVisibility(View.GONE);
            coverStart.setVisibility(View.GONE);
        }
        // With exactly two items the sub-covers show items 0 and 1; with more items they show
        // items 1 and 2 and skip item 0.
        if (fileEntries.size() == 2) {
            FileIconLoader.loadFileIcon(imageLoader,
                fileEntries.get(0),
                cover2,
                preferOriginal);
            FileIconLoader.loadFileIcon(imageLoader,
                fileEntries.get(1),
                cover3, preferOriginal);
        } else if (fileEntries.size() > 2) {
            FileIconLoader.loadFileIcon(imageLoader,
                fileEntries.get(1),
                cover2,
                preferOriginal);
            FileIconLoader.loadFileIcon(imageLoader,
                fileEntries.get(2),
                cover3, preferOriginal);

        }
    }

    /**
     * Source codes 258 and 259 go to openAlbumPicker and openCameraPicker, and other codes are
     * ignored.
     */
    private CoverPicker.PickListener pickerCallback = new CoverPicker.PickListener() {
        @Override
        public void onSourceSelected(int source) {
            switch (source) {
                case 258:
                    openAlbumPicker();
                    break;

                case 259:
                    openCameraPicker();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onAvatarPathSelected(String path) {

        }
    };

    /**
     * Reacts only while a message is bound, and only for type 4. In the task callback it marks the
     * message's file info with change_thumb, stores the media as its upload task and shows the
     * media's local path as the video cover.
     */
    private FileEventCenter.ChatListener mediaListener = new FileEventCenter.ChatListenerAdapter() {
        @Override
        public void onMessage(MediaItem2 media) {
            if (item == null) {
                return;
            }
            if (item.getType() == 4) {
                TaskRunner.run(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception ex) {
                        item.getFileInfo().putBooleanExtra("change_thumb", true);
                        item.getFileInfo().setUploadTask(media);
                        loadVideoCover(media.getPath());
                    }
                });
            }
        }

        @Override
        public void onUpdate(MediaItem2 item) {
        }
    };

    /**
     * Reads shareInfo, which bind sets. It replaces the message's folder info with the received
     * details and reruns the binder for the layout chosen at bind.
     */
    private BadgeManager.ActionListener cacheListener = new BadgeManager.ActionListener() {
        @Override
        public void onDetail(FolderInfo info) {
            shareInfo.getMessage().setFolderInfo(info);
            refresh();
        }
    };

    /**
     * Only logs a click under /Publish/EditCover with the /Album element; nothing else runs here.
     */
    private void openAlbumPicker() {
        Tracker.clickVe(EventBuilder.of("/Publish")
            .append("/EditCover")
            .build(), "/Album", null);
    }

    /**
     * Only logs a click under /Publish/EditCover with the /Camara element; nothing else runs here.
     */
    private void openCameraPicker() {
        Tracker.clickVe(EventBuilder.of("/Publish")
            .append("/EditCover")
            .build(), "/Camara", null);
    }

    /**
     * Only logs the /Publish/EditCover/0 click.
     */
    private void navigateEditCover() {
        Tracker.clickVe(EventBuilder.of("/Publish")
            .append("/EditCover")
            .append("/0")
            .build());
    }

    /**
     * Only logs the /Publish/EditCollection/0 click.
     */
    private void navigateEditCollection() {
        Tracker.clickVe(EventBuilder.of("/Publish")
            .append("/EditCollection")
            .append("/0")
            .build());
    }

    /**
     * An empty FileEntry subclass used only as a marker, which the adapter's getViewType detects
     * with instanceof to give padding cells.
     */
    public class PlaceholderItem extends FileEntry {

    }

}
