/*
 * Builds media items and file entries, groups app items into named folders, and produces cached
 * thumbnails on disk. The item factories fill a DataBundle of attributes that the item
 * constructors read, and buildCollection runs each item through getMediaInfo to gather sizes and
 * dimensions. The thumbnail methods all name their cache file with buildCachePath, then reuse that
 * file, resize the source through ensureThumbnail, or decode a bitmap with the blocking loaders
 * and save it. Methods that use the same suffix use the same cache file, so getThumbPath,
 * getPreviewPath and saveThumbnail can return one another's output.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.blizchat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Static factory for creating file entries (single items, collections) and generating
 * thumbnails.
 */
public final class FileInfoFactory {

    /**
     * Returns 0 for any type without a label; getContentTypeName turns that 0 into an empty string
     * instead of doing a resource lookup.
     */
    private static int getContentTypeNameRes(MediaType type) {
        int nameRes = 0;
        switch (type) {
            case PHOTO:    nameRes = R.string.common_content_photo; break;
            case MUSIC:    nameRes = R.string.common_content_music; break;
            case VIDEO:    nameRes = R.string.common_content_video; break;
            case APP:      nameRes = R.string.common_content_app; break;
            case GAME:     nameRes = R.string.common_content_game; break;
            case CONTACT:  nameRes = R.string.common_content_contact; break;
            case FILE:     nameRes = R.string.common_content_file; break;
            case DOCUMENT: nameRes = R.string.common_content_document; break;
            case ZIP:      nameRes = R.string.common_content_zip; break;
            case EBOOK:    nameRes = R.string.common_content_ebook; break;
            default:       nameRes = 0; break;
        }
        return nameRes;
    }

    public static String getContentTypeName(Context ctx, MediaType mediaType) {
        int nameRes = getContentTypeNameRes(mediaType);
        return nameRes > 0 ? ctx.getString(nameRes) : "";
    }

    public static final MediaType getContentType(MediaItem2 item) {
        return MimeTypeResolver.resolve(item);
    }

    public static final MediaType getContentType(String path) {
        return MimeTypeResolver.typeOfPath(path);
    }

    /**
     * Recursively copy a collection and its children.
     */
    public static BaseItem copyCollection(BaseItem source) {
        // Copies depth first: each sub-container is copied by recursion before the copy's lists
        // are set. The item list is a new ArrayList, so adding or removing items on the copy
        // leaves the source's list alone, but the item objects themselves are shared.
        BaseItem copy = source.copy();
        List<BaseItem> children = new ArrayList<>();
        for (BaseItem child : source.getSubContainers()) {
            children.add(copyCollection(child));
        }
        copy.setItems(children, new ArrayList<>(source.getItems()));
        return copy;
    }

    /**
     * Create a media item based on content type.
     */
    public static MediaItem2 createItem(String id, String name, long fileSize,
                                        long fileLength, long timestamp, int mediaType) {
        // The id doubles as file_path and media_id. Codes: 2 gives an image, 3 music, 4 video, and
        // anything else a plain FileItem.
        DataBundle attrs = new DataBundle();
        attrs.put("id", (Object) id);
        attrs.put("ver", (Object) "");
        attrs.put("name", (Object) name);
        attrs.put("has_thumbnail", Boolean.valueOf(false));
        attrs.put("file_path", (Object) id);
        attrs.put("file_size", Long.valueOf(fileSize));
        attrs.put("is_exist", Boolean.valueOf(true));
        attrs.put("media_id", (Object) id);
        // date_modified takes the timestamp argument, while has_thumbnail is false and is_exist
        // true regardless of the file.
        attrs.put("date_modified", Long.valueOf(timestamp));

        switch (mediaType) {
            case 2:
                return new ImageContent(attrs);
            case 3:
                // fileLength is stored as duration only for music and video; images and plain
                // files drop it.
                attrs.put("duration", Long.valueOf(fileLength));
                return new MusicItem(attrs);
            case 4:
                attrs.put("duration", Long.valueOf(fileLength));
                return new VideoItem(attrs);
            default:
                return new FileItem(attrs);
        }
    }

    /** Convenience factory for photo items by file path. */
    public static ImageContent createPhotoItem(String filePath) {
        // Size, modification time and MIME type are read from the file on disk; for a missing file
        // File.lastModified gives 0.
        DataBundle attrs = new DataBundle();
        File file = new File(filePath);
        attrs.put("id", (Object) filePath);
        attrs.put("ver", (Object) "");
        attrs.put("name", (Object) FileUtils.getBaseName(filePath));
        attrs.put("has_thumbnail", Boolean.valueOf(false));
        attrs.put("file_path", (Object) filePath);
        attrs.put("file_size", Long.valueOf(FileUtils.getFileSize(file)));
        attrs.put("is_exist", Boolean.valueOf(true));
        attrs.put("media_id", (Object) filePath);
        attrs.put("date_modified", Long.valueOf(file.lastModified()));
        attrs.put("mimetype", (Object) FileUtils.getMimeType(file));
        return new ImageContent(attrs);
    }

    /** Convenience factory for video items by file path and duration. */
    public static VideoItem createVideoItem(String filePath, long duration) {
        // Same attributes as createPhotoItem plus the caller's duration, which is stored without
        // any check against the file.
        DataBundle attrs = new DataBundle();
        File file = new File(filePath);
        attrs.put("id", (Object) filePath);
        attrs.put("ver", (Object) "");
        attrs.put("name", (Object) FileUtils.getBaseName(filePath));
        attrs.put("has_thumbnail", Boolean.valueOf(false));
        attrs.put("file_path", (Object) filePath);
        attrs.put("file_size", Long.valueOf(FileUtils.getFileSize(file)));
        attrs.put("is_exist", Boolean.valueOf(true));
        attrs.put("media_id", (Object) filePath);
        attrs.put("duration", Long.valueOf(duration));
        attrs.put("date_modified", Long.valueOf(file.lastModified()));
        attrs.put("mimetype", (Object) FileUtils.getMimeType(file));
        return new VideoItem(attrs);
    }

    /**
     * Group items by folder based on path prefix rules.
     *
     * <p>rules: each element is {prefix, nameResOrId} pairs
     */
    public static List<BaseItem> groupByFolder(Context ctx,
                                                   List<BaseItem> collections,
                                                   String[][] rules,
                                                   boolean byParentName,
                                                   int maxPriority) {
        // Returns the input list itself, unchanged, when there are no items or no rules; otherwise
        // the same list is edited in place and returned.
        if (collections == null || collections.isEmpty()) return collections;
        if (rules == null || rules.length == 0) return collections;

        Map<String, BaseItem> folderMap = new HashMap<>();
        ListIterator<BaseItem> it = collections.listIterator();

        while (it.hasNext()) {
            BaseItem entry = it.next();
            // Only ContentApp entries are renamed or merged; other entries stay in the list and
            // are only reordered by the final sort.
            if (!(entry instanceof ContentApp)) continue;

            ContentApp appItem = (ContentApp) entry;
            boolean isGrouped = false;
            // The key is lowercased and, when grouping by parent, ends with a slash; doubled
            // slashes are then collapsed, so a folder path already ending in / does not give //.
            String lookupKey = byParentName
                    ? appItem.getFolderPath().toLowerCase(Locale.getDefault()) + "/"
                    : entry.getKey().toLowerCase(Locale.getDefault());
            lookupKey = lookupKey.replace("//", "/");

            // Rules are tried in order and the first whose prefix occurs anywhere in the key wins;
            // each rule must have exactly two elements and a non-empty prefix, or the precondition
            // checks throw.
            for (int i = 0; i < rules.length; i++) {
                Preconditions.checkArgument(rules[i].length == 2);
                String prefix = rules[i][0];
                Preconditions.checkNotEmpty(prefix);

                prefix = lookupKey.contains(prefix) ? prefix : "";
                if (StringUtils.isEmpty(prefix)) continue;

                // The folder name is the segment right after the prefix: key
                // /sdcard/download/foo/bar/ with prefix /download/ leaves foo/bar/, whose first
                // slash is at 3, so the name is foo. When no slash follows, or one comes first,
                // the whole remainder is kept.
                String folderName = lookupKey.substring(
                        lookupKey.indexOf(prefix) + prefix.length());
                int nameEnd = folderName.indexOf('/') <= 0
                        ? folderName.length()
                        : folderName.indexOf('/');
                folderName = folderName.substring(0, nameEnd);

                int nameRes = parseIntSafe(rules[i][1]);
                // A rule whose id equals the app_name resource keeps the matched segment as the
                // name and takes the entry out of merging; any other id replaces the name with
                // that string resource.
                if (nameRes == R.string.app_name && !StringUtils.isEmpty(folderName)) {
                    // keeps its own folder name and is not merged with others
                    isGrouped = true;
                } else {
                    folderName = ctx.getString(nameRes);
                }
                entry.setName(folderName);

                // Only rules with an index below maxPriority set a priority, counted from the end:
                // with 5 rules, rule 0 gives 5 and rule 2 gives 3. Entries kept under their own
                // segment name get none.
                if (i < maxPriority && !isGrouped) {
                    entry.putExtra("extras_priority", rules.length - i);
                }
                break;
            }

            if (isGrouped) continue;

            // Entries with equal keys are merged into the first one seen: it absorbs the later
            // entry's items, and the later entry is emptied and removed through the iterator,
            // which keeps the loop valid. Entries that matched no rule take part too.
            String folderKey = entry.getKey();
            if (folderMap.get(folderKey) == null) {
                folderMap.put(folderKey, entry);
            } else {
                List<MediaItem2> existingItems = folderMap.get(folderKey).getItems();
                existingItems.addAll(entry.getItems());
                folderMap.get(folderKey).setItems(null, existingItems);
                entry.setItems(null, null);
                it.remove();
            }
        }

        // Sorting runs after merging, so the removed duplicates are already gone.
        Collections.sort(collections, ItemComparators.comparator());

        // Every entry kept in the map is then renamed to its key without a trailing slash, which
        // overrides a name set by a rule above.
        for (BaseItem item : folderMap.values()) {
            String key = item.getKey();
            if (key.endsWith("/")) {
                item.setName(key.substring(0, key.length() - 1));
            }
        }

        return collections;
    }

    /**
     * Maps null, empty and "0" to -1, as well as anything Integer.parseInt rejects.
     */
    private static int parseIntSafe(String s) {
        if (s == null || s.equals("0") || s.equals("")) return -1;
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Build a FolderInfo from a list of items.
     */
    public static FolderInfo buildCollection(List<MediaItem2> items,
                                              MediaItem2 representativeItem,
                                              String name, MediaType contentType) {
        // The folder is named from the argument or, when that is empty, a type-specific default
        // title. Each item is converted with getMediaInfo and its length summed into the transfer
        // total; the item count is the number of entries added, and representativeItem becomes the
        // uploader.
        FolderInfo fileInfo = new FolderInfo();

        boolean hasName = !TextUtils.isEmpty(name);
        fileInfo.setName(hasName ? name : getCollectionTitle(contentType));

        long totalSize = 0;
        for (MediaItem2 item : items) {
            FileEntry mediaInfo = getMediaInfo(item);
            totalSize += mediaInfo.getLength();
            fileInfo.addItem(mediaInfo);
        }

        fileInfo.setUploader(representativeItem).setType(contentType)
                .setItemCount(fileInfo.getLoadedCount());
        fileInfo.getTranStatus().setTotal(totalSize);
        return fileInfo;
    }

    private static String getCollectionTitle(MediaType type) {
        // Starts from the generic title and switches only for video, music and photo; every other
        // type, including null, keeps the generic one.
        String title = AppContext.getInstance().getString(R.string.file_collection_text);
        if (type == MediaType.VIDEO) {
            title = AppContext.getInstance().getString(R.string.file_collection_text_video);
        } else if (type == MediaType.MUSIC) {
            title = AppContext.getInstance().getString(R.string.file_collection_text_music);
        } else if (type == MediaType.PHOTO) {
            title = AppContext.getInstance().getString(R.string.file_collection_text_photo);
        }
        return title;
    }

    /**
     * Extract media metadata (dimensions, duration) from a content item.
     */
    public static synchronized FileEntry getMediaInfo(MediaItem2 item) {
        // Synchronized on the class, so concurrent callers run one at a time. Videos are detected
        // with getContentType and photos with the item's own media type; any other item returns
        // with only its transfer item set.
        FileEntry mediaInfo = new FileEntry();
        mediaInfo.setTransferTask(item);

        if (getContentType(item) == MediaType.VIDEO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                int videoWidth, videoHeight;
                long duration = 0;
                retriever.setDataSource(item.getPath());

                // A missing or unparseable duration leaves it at 0 without aborting the dimension
                // lookup.
                try {
                    duration = Long.valueOf(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int rotation = parseRotation(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // Rotation is counted in quarter turns: 0 or 180 degrees give 0 or 2 and keep
                // width and height, while 90 or 270 give 1 or 3 and swap them, so the stored size
                // matches the frame as displayed.
                if (rotation == 0 || rotation % 2 == 0) {
                    videoWidth = Integer.valueOf(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.valueOf(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } else {
                    videoWidth = Integer.valueOf(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    videoHeight = Integer.valueOf(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                }

                mediaInfo.setWidth(videoWidth).setHeight(videoHeight)
                        .setFileSize(duration);
            } catch (Exception e) {
                // Any failure reading the dimensions, such as absent width metadata, lands here
                // and leaves width, height and size unset.
                Logger.d("FileInfoFactory", "cannot get video width/height: "
                        + item.getPath());
            } finally {
                // Released in finally so the retriever is freed on every path; a failing release
                // is ignored.
                try {
                    retriever.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        } else if (item.getMediaType() == MediaType.PHOTO) {
            // An item whose media type is PHOTO is cast to ImageContent; a stored width or height
            // of 0 is measured from the image instead.
            ImageContent photo = (ImageContent) item;
            int width = photo.getWidth() == 0
                    ? ImageContent.measureWidth(photo)
                    : photo.getWidth();
            int height = photo.getHeight() == 0
                    ? ImageContent.measureHeight(photo)
                    : photo.getHeight();
            mediaInfo.setWidth(width).setHeight(height);
        }

        return mediaInfo;
    }

    /**
     * Get a thumbnail of at most 500px for collection folders.
     */
    public static String getFolderThumbnailPath(MediaItem2 item) {
        // Uses the same _folder cache file as saveFolderThumbnail but caps the size at 500.
        String cacheFile = buildCachePath(item, "_folder");
        return ensureThumbnail(item.getPath(), cacheFile, 500);
    }

    /**
     * Generate and save a folder thumbnail from a 300x300 bitmap.
     */
    public static String saveFolderThumbnail(MediaItem2 item,
                                              Bitmap.CompressFormat format) {
        String cacheFile = buildCachePath(item, "_folder");
        // An existing cache file is returned as is; otherwise a 300x300 bitmap is saved at quality
        // 80, and an empty string is returned when no bitmap can be decoded.
        if (!FileUtils.exists(cacheFile)) {
            Bitmap bitmap = loadLargeThumbnail(AppContext.getInstance(), item);
            if (bitmap != null) {
                MediaStoreHelper.saveBitmap(bitmap, new File(cacheFile),
                        format, 80);
            } else {
                cacheFile = "";
            }
        }
        return cacheFile;
    }

    /**
     * Generate and save a thumbnail, preferring an image file stored next to the item.
     */
    public static String saveThumbnail(MediaItem2 item, Bitmap.CompressFormat format) {
        String cacheFile = buildCachePath(item, "_thumb");
        if (!FileUtils.exists(cacheFile)) {
            String path = item.getPath();
            // Looks for an image beside the item, named by appending an extension to its full
            // path: /a/clip.mp4 is checked as /a/clip.mp4.png, then .jpg, then .webp, and the
            // first that exists is used.
            String[] extensions = {".png", ".jpg", ".webp"};
            String srcPath = null;
            for (String ext : extensions) {
                if (FileUtils.exists(path.concat(ext))) {
                    srcPath = path.concat(ext);
                    break;
                }
            }

            if (!TextUtils.isEmpty(srcPath)) {
                // ensureThumbnail may return the sibling image's own path when it already fits
                // within 1600 pixels, rather than a cache file.
                return ensureThumbnail(srcPath, cacheFile, 1600);
            } else {
                // Without a sibling image a small bitmap is decoded and saved at quality 70; an
                // empty string means no thumbnail could be made.
                Bitmap bitmap = loadSmallThumbnail(AppContext.getInstance(), item);
                if (bitmap != null) {
                    MediaStoreHelper.saveBitmap(bitmap, new File(cacheFile),
                            format, 70);
                    return cacheFile;
                } else {
                    return "";
                }
            }
        }
        return cacheFile;
    }

    /**
     * Save a custom cover-specific thumbnail.
     */
    public static String saveCoverThumbnail(MediaItem2 item, MediaItem2 cover,
                                             Bitmap.CompressFormat format) {
        String cacheFile = buildCachePath(item, "_cover_thumb");
        File file = new File(cacheFile);
        // Any earlier cover thumbnail is deleted first, so the file is rebuilt from the current
        // cover on each call. The path is returned even when the cover has no path or conversion
        // writes nothing.
        if (file.exists()) file.delete();

        if (!TextUtils.isEmpty(cover.getPath())) {
            PhotoConverter.convertPhoto(AppContext.getInstance(),
                    cover.getPath(), cacheFile, 1600, 1600);
        }

        return cacheFile;
    }

    /** Get or create a 1600x1600 thumbnail path. */
    public static String getThumbPath(MediaItem2 item) {
        // getThumbPath and getPreviewPath use the same _thumb cache file and size limit, so they
        // return the same path for an item, and that is the file saveThumbnail writes.
        String cacheFile = buildCachePath(item, "_thumb");
        return ensureThumbnail(item.getPath(), cacheFile, 1600);
    }

    /** Get or create a 1600x1600 preview path. */
    public static String getPreviewPath(MediaItem2 item) {
        String cacheFile = buildCachePath(item, "_thumb");
        return ensureThumbnail(item.getPath(), cacheFile, 1600);
    }

    /**
     * Ensure a thumbnail exists at cacheFile. If the source is small enough,
     * return the original path. Otherwise generate a resized copy.
     */
    public static String ensureThumbnail(String srcPath, String cacheFile, int maxSize) {
        // Order matters: a source within maxSize is returned untouched before any cache lookup, an
        // existing cache file is reused next, and only then is the source resized to fit maxSize
        // by maxSize. Returns null, not an empty string, when conversion leaves no file.
        if (!PhotoConverter.isLargeImage(srcPath, maxSize)) {
            return srcPath;
        }
        if (FileUtils.exists(cacheFile)) {
            return cacheFile;
        }
        PhotoConverter.convertPhoto(AppContext.getInstance(),
                srcPath, cacheFile, maxSize, maxSize);
        return FileUtils.exists(cacheFile) ? cacheFile : null;
    }

    /** Load a small thumbnail (100x100) synchronously. */
    private static Bitmap loadSmallThumbnail(Context ctx, MediaItem2 item) {
        // Blocks the calling thread until the bitmap is ready. Photos load by path, other
        // non-video items load from the item itself, and videos use a full-screen-kind frame
        // rather than a 100x100 one. Any exception gives null, which callers treat as no
        // thumbnail.
        try {
            RequestOptions options = new RequestOptions()
                    .priority(Priority.IMMEDIATE)
                    .format(DecodeFormat.DEFAULT);

            MediaType type = getContentType(item);
            if (type == MediaType.PHOTO) {
                String imgPath = item.getPath();
                return ImageLoader2.with(ctx).asBitmap().load(imgPath)
                        .apply(options).submit(100, 100).get();
            } else if (type == MediaType.VIDEO) {
                return ThumbnailUtils.createVideoThumbnail(item.getPath(),
                        MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            } else {
                return ImageLoader2.with(ctx).asBitmap().load(item)
                        .apply(options).submit(100, 100).get();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Load a large thumbnail (300x300) synchronously. */
    private static Bitmap loadLargeThumbnail(Context ctx, MediaItem2 item) {
        // Same flow at 300x300, except that videos use the mini-kind frame and music uses the
        // embedded album art.
        try {
            RequestOptions options = new RequestOptions()
                    .priority(Priority.IMMEDIATE)
                    .format(DecodeFormat.DEFAULT);

            MediaType type = getContentType(item);
            if (type == MediaType.PHOTO) {
                String imgPath = item.getPath();
                return ImageLoader2.with(ctx).asBitmap().load(imgPath)
                        .apply(options).submit(300, 300).get();
            } else if (type == MediaType.VIDEO) {
                return ThumbnailUtils.createVideoThumbnail(item.getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
            } else if (type == MediaType.MUSIC) {
                return extractAlbumArt(item.getPath());
            } else {
                return ImageLoader2.with(ctx).asBitmap().load(item)
                        .apply(options).submit(300, 300).get();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Extract embedded album art from an audio file. */
    private static Bitmap extractAlbumArt(String filePath) {
        // With no embedded picture, getEmbeddedPicture returns null, reading its length throws,
        // and the catch turns that into null as well.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            byte[] data = retriever.getEmbeddedPicture();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Converts degrees to quarter turns, e.g. "270" gives 3; null or non-numeric text gives 0 and
     * is treated as unrotated.
     */
    private static int parseRotation(String rotateStr) {
        try {
            return Integer.valueOf(rotateStr) / 90;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Build a deterministic cache file path for a given item + suffix. */
    public static String buildCachePath(MediaItem2 item, String suffix) {
        // The name joins the absolute hash of the item's path, its id and the suffix: hash -12345,
        // id 42 and suffix _thumb give 12345_42_thumb.png in the cache directory. The extension is
        // always .png, whatever compression format the caller saves with.
        return AppState.getCacheDir().getPath()
                + File.separator
                + Math.abs(item.getPath().hashCode())
                + "_" + item.getId() + suffix + ".png";
    }
}
