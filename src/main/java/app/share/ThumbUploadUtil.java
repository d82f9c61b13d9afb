/*
 * Uploads thumbnails and folder covers and reports each outcome through a TaskCallback, then
 * through a result map or flag plus a CountDownLatch. prepareAndUploadThumb first sends the file
 * through CommandSender and stores the thumbnail and medium URLs from the parsed reply;
 * uploadThumb then uploads the local preview when needed and records true or false under the
 * item's key. uploadFolderCover does the same for a folder's cover, and uploadBitmapThumb PUTs a
 * freshly saved cover image. Each item's chain ends its success or failure with one countDown, so
 * a caller can wait on a latch sized to the item count.
 */
package app.share;

import android.graphics.Bitmap;

import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Simple util class of Thumb uploading support
 */
public class ThumbUploadUtil {
    private static String tag = "Thumb.ThumbUploadUtil";

    // Internal-class-call from this-class.prepareAndUploadThumb
    private static void prepareThumb(final FileEntry fileInfo, final TaskCallback callback) {
        CommandSender.sendFile(fileInfo, new TaskEndListener() {
            @Override
            public void onTaskEnd(HttpResponse response, int bytesTotal, int bytesProcessed) {
                boolean success = false;
                // Any status other than HTTP 200 fails before the body is parsed.
                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                    success = true;
                }
                if (!success) {
                    callback.onFailed(null);
                    return;
                }

                // A body that ProtoParser cannot turn into an UploadResponse is also a failure.
                final UploadResponse uploadResponse = ProtoParser.parseInto(new UploadResponse(), response.body);
                if (uploadResponse == null) {
                    callback.onFailed(null);
                    return;
                }
                // A blank URL in the reply leaves the entry's current title or medium URL
                // unchanged.
                if (!StringUtils.isBlank(uploadResponse.thumbnailUrl)) {
                    fileInfo.setTitle(uploadResponse.thumbnailUrl);
                }
                if (!StringUtils.isBlank(uploadResponse.mediumUrl)) {
                    fileInfo.setMediumUrl(uploadResponse.mediumUrl);
                }
                if (Logger.debugEnabled) {
                    Logger.debug(tag, "After thumb prepared, the result is: thumb:" + fileInfo.getRemoteUrl() + ", and medium:" + fileInfo.getMediumUrl());
                }
                callback.onSucceeded(null);
            }
        });
    }

    /**
     * Internal-class-call from this-class.uploadThumb
     */
    private static void uploadOneFileThumb(final FileEntry fileInfo, final TaskCallback callback) {
        Preconditions.check(fileInfo != null);
        Preconditions.check(callback != null);

        // The preview path is uploaded only if it exists as a local file.
        String url = fileInfo.getPreviewUrl();
        // An entry already marked remote needs no upload and reports success at once.
        if (fileInfo.isRemote()) {
            callback.onSucceeded(null);
            if (Logger.debugEnabled) {
                Logger.info(tag, "Thumb succeed or not found; uploadOneFileThumb Return success");
            }
            return;
        }

        // The upload runs only when the entry has a remote URL and its preview file exists; any
        // other case fails.
        if (fileInfo.hasRemoteUrl() && FileUtils.exists(url)) {
            String token = AccountManager.getInstance().getDevToken();
            AuthApi.uploadThumbnailRequest(url, token, true, fileInfo.getMd5(), fileInfo.getLength(), new TaskCallback() {
                @Override
                public void onSucceeded(ApiResponse response) {
                    if (Logger.debugEnabled) {
                        Logger.info(tag, "upload file thumb succeeded.");
                    }
                    String thumbnailUrl = null;
                    String mediumGraphUrl = null;
                    // Both URLs come from the response's "data" object; optString gives "" for a
                    // missing key, and that empty value then overwrites the title or medium URL.
                    JSONObject jsonObject = response.getData().optJSONObject("data");
                    thumbnailUrl = jsonObject.optString("thumbnailUrl");
                    mediumGraphUrl = jsonObject.optString("mediumGraphUrl");
                    fileInfo.setTitle(thumbnailUrl);
                    fileInfo.setMediumUrl(mediumGraphUrl);
                    callback.onSucceeded(null);
                }

                @Override
                public void onFailed(ApiResponse response) {
                    callback.onFailed(null);
                }
            });
            return;
        }

        callback.onFailed(null);
    }

    // Internal-class-call from this-class.uploadFolderCover
    private static void uploadCover(final FolderInfo folderInfo, final TaskCallback callback) {
        Preconditions.check(folderInfo != null);
        Preconditions.check(callback != null);

        // Succeeds without uploading when the cover path is not an existing file or the folder
        // already has a remote thumb.
        String coverPath = folderInfo.getThumbUrl();
        if (!FileUtils.exists(coverPath)) {
            callback.onSucceeded(null);
            if (Logger.debugEnabled) {
                Logger.info(tag, "Cover not found and return success");
            }
            return;
        }
        if (folderInfo.hasRemoteThumb()) {
            callback.onSucceeded(null);
            return;
        }
        if (folderInfo.hasLocalThumb()) {
            String remoteThumbPath = folderInfo.getThumbUrl();
            String localThumbPath = folderInfo.getLocalThumb();
            final String finalLocalThumbPath = folderInfo.getDisplayThumb();
            AuthApi.uploadFileByPut(remoteThumbPath, localThumbPath, new TaskCallback() {
                @Override
                public void onSucceeded(ApiResponse response) {
                    // The display thumb, read before the upload started, replaces the thumb URL on
                    // success.
                    folderInfo.setThumbUrl(finalLocalThumbPath);
                    callback.onSucceeded(null);
                }

                @Override
                public void onFailed(ApiResponse response) {
                    callback.onFailed(null);
                }
            });
            return;
        }
        // A local cover with no PUT target is uploaded as a single file's thumbnail is; the folder
        // then shows the thumbnail URL the server gives back.
        AuthApi.uploadThumbnailRequest(coverPath, AccountManager.getInstance().getDevToken(), true, "", 0L, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse response) {
                folderInfo.setThumbUrl(response.getData().optJSONObject("data").optString("thumbnailUrl"));
                callback.onSucceeded(null);
            }

            @Override
            public void onFailed(ApiResponse response) {
                callback.onFailed(null);
            }
        });
    }

    /**
     * Saves the cover thumbnail of the file's content and uploads it to desPath.
     *
     * @param callback, a callback used to notify the result of uploading, it's like a listener
     */
    public static void uploadBitmapThumb(final FileEntry fileInfo, final String desPath, final String remoteUrl, final TaskCallback callback) {
        Preconditions.check(fileInfo != null && desPath != null);
        Preconditions.check(callback != null);

        // Without an upload task there is no content to render, so the call fails at once.
        MediaItem2 localContent = fileInfo.getUploadTask();
        if (localContent == null) {
            callback.onFailed(null);
            return;
        }

        String tmpPath = null;
        tmpPath = FileInfoFactory.saveCoverThumbnail(fileInfo.getTransferTask(), localContent, Bitmap.CompressFormat.PNG);

        CacheFile tmpFile = CacheFile.of(tmpPath);
        // If no file exists at the path saveCoverThumbnail returned, no upload is tried.
        if (!tmpFile.exists()) {
            callback.onFailed(null);
            return;
        }
        AuthApi.uploadFileByPut(tmpPath, desPath, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse response) {
                // On success, both title and medium URL point to the given remoteUrl; the response
                // is not read.
                fileInfo.setTitle(remoteUrl);
                fileInfo.setMediumUrl(remoteUrl);
                callback.onSucceeded(null);
            }

            @Override
            public void onFailed(ApiResponse response) {
                callback.onFailed(null);
            }
        });
    }

    /**
     * The whole large-step: prepareThumb and uploadOneFileThumb all packaged here
     */
    public static void prepareAndUploadThumb(final FileEntry fileInfo, final int is, final ConcurrentHashMap<Integer, Boolean> map, final CountDownLatch latch) {
        if (Logger.debugEnabled) {
            Logger.debug(tag, "New prepare task for is:" + is);
        }
        // A failed prepare records false and counts down here, while a successful one leaves the
        // countdown to uploadThumb, so each item counts down once.
        prepareThumb(fileInfo, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse response) {
                if (Logger.debugEnabled) {
                    Logger.debug(tag, "Prepare task succeed for is:" + is + ", now try to upload thumb for this item");
                }
                uploadThumb(fileInfo, is, map, latch);
            }

            @Override
            public void onFailed(ApiResponse response) {
                if (Logger.debugEnabled) {
                    Logger.debug(tag, "Prepare task failed for is:" + is);
                }
                map.put(is, false);
                latch.countDown();
            }
        });
    }

    /**
     * Uploads the file thumb and records the result in the map under the given key.
     */
    public static void uploadThumb(final FileEntry fileInfo, final int is, final ConcurrentHashMap<Integer, Boolean> map, final CountDownLatch latch) {
        uploadOneFileThumb(fileInfo, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse response) {
                // Both outcomes record the result before counting down, so a thread released by
                // the latch finds the map entry already written.
                map.put(is, true);
                latch.countDown();
            }

            @Override
            public void onFailed(ApiResponse response) {
                map.put(is, false);
                latch.countDown();
            }
        });
    }

    /**
     * Uploads the folder cover and reports the result through the flag and the latch.
     */
    public static void uploadFolderCover(final FolderInfo folderInfo, final AtomicBoolean success, final CountDownLatch latch) {
        if (Logger.debugEnabled) {
            Logger.debug(tag, "Speed refine & debug; UploadFolderCover starting");
        }
        uploadCover(folderInfo, new TaskCallback() {
            @Override
            public void onSucceeded(ApiResponse response) {
                // The flag is set before countDown so a waiting thread sees it; the debug log
                // follows the countdown.
                success.set(true);
                latch.countDown();
                if (Logger.debugEnabled) {
                    Logger.debug(tag, "Speed refine & debug; UploadFolderCover onSuccess");
                }
            }

            @Override
            public void onFailed(ApiResponse response) {
                success.set(false);
                latch.countDown();
                if (Logger.debugEnabled) {
                    Logger.debug(tag, "Speed refine & debug; UploadFolderCover onFailed");
                }
            }
        });
    }
}
