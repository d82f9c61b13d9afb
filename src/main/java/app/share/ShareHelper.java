/*
 * Builds a ChatMessage from an incoming share intent: a single stream becomes a file entry, text
 * becomes a text message, and several streams collapse into one folder message. getPathFromUri
 * resolves each stream to a local path from document-provider, content and file URIs, and it
 * rejects paths inside the app's own data directory. When the provider gives no data column, the
 * content is copied into the cache. Rejected shares show a toast and finish the activity through
 * the task runner, and a video duration is read for every shared file.
 */
package app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.blizchat.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ShareHelper {

    /**
     * Sets type 1 for text, 2 to 5 for a single stream by MIME prefix, and 6 for a folder; any
     * other action returns an empty message. A stream share needs a non-null mimeType because
     * getMediaTypeCode calls startsWith on it.
     */
    public static ChatMessage createShareContent(Context context, Intent intent) {
        String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        String mimeType = intent.getType();

        ChatMessage msgBean = new ChatMessage();
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // path is null when checkShareFile rejects the stream; buildShareItem then
                    // turns it into an empty path.
                    String path = getPathFromParcelable(context, uri, mimeType);
                    msgBean.setType(getMediaTypeCode(mimeType));
                    msgBean.setFileInfo(buildShareItem(context, path, getMediaTypeCode(mimeType)));
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String uniText = text;
                // The subject is used only when the text is empty and the subject is not.
                if (TextUtils.isEmpty(uniText) && !TextUtils.isEmpty(subject)) {
                    uniText = subject;
                }
                Analytics2.fetchUrlInfo(uniText, subject);
                msgBean.setRawText(uniText).setType(1);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Every stream takes the intent's single MIME type, so all items share one type code.
            // At least one stream is needed because item 0's transfer task is read as the
            // uploader.
            List<Parcelable> uri_s = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            msgBean.setType(6);
            // collapse multiple items into one folder message
            FolderInfo fileInfo = new FolderInfo();
            for (Parcelable uri : uri_s) {
                String path = getPathFromParcelable(context, uri, mimeType);
                fileInfo.addItem(buildShareItem(context, path, getMediaTypeCode(mimeType)));
            }
            fileInfo.setType(getMediaType(mimeType));
            String name = getCollectionText(context, getMediaTypeCode(mimeType));
            fileInfo.setName(name)
                    .setUploader(fileInfo.getItems().get(0).getTransferTask())
                    .setItemCount(fileInfo.getLoadedCount());
            msgBean.setFolderContent(fileInfo);
        }
        return msgBean;
    }

    /**
     * Returns milliseconds. If the data source cannot be set the result is 0. Otherwise the floor
     * is 1000, so a 350 ms clip or unreadable duration metadata both give 1000.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(path);
        } catch (Exception e) {
            releaseRetriever(retriever);
            return 0;
        }
        try {
            duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseRetriever(retriever);
        }
        if (duration < 1000) {
            duration = 1000;
        }
        return duration;
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static FileEntry buildShareItem(Context context, String path, int type) {
        // Empty rather than null, so File and the FileUtils and duration helpers always get a
        // string.
        if (path == null) {
            path = "";
        }
        File f = new File(path);
        MediaItem2 task = FileInfoFactory.createItem(
                path,
                FileUtils.getFileName(path),
                FileUtils.getFileLength(f),
                getVideoDuration(path),
                f.lastModified(),
                type);

        FileEntry fileItem = new FileEntry();
        fileItem.setTransferTask(task);
        return fileItem;
    }

    /**
     * Checked in order image, audio, video; any other prefix, including text/, gives 5.
     */
    private static int getMediaTypeCode(String mimeType) {
        if (mimeType.startsWith("image/")) {
            return 2;
        } else if (mimeType.startsWith("audio/")) {
            return 3;
        } else if (mimeType.startsWith("video/")) {
            return 4;
        }
        return 5;
    }

    private static MediaType getMediaType(String mimeType) {
        if (mimeType.startsWith("image/")) {
            return MediaType.PHOTO;
        } else if (mimeType.startsWith("audio/")) {
            return MediaType.MUSIC;
        } else if (mimeType.startsWith("video/")) {
            return MediaType.VIDEO;
        }
        return MediaType.FILE;
    }

    /**
     * Maps the codes from getMediaTypeCode back to collection labels; 5 and any unknown code fall
     * back to the file label.
     */
    private static String getCollectionText(Context context, int type) {
        if (type == 4) {
            return context.getString(R.string.file_collection_text_video);
        } else if (type == 3) {
            return context.getString(R.string.file_collection_text_music);
        } else if (type == 2) {
            return context.getString(R.string.file_collection_text_photo);
        } else {
            return context.getString(R.string.file_collection_text_file);
        }
    }

    private static String getPathFromParcelable(Context context,
                                                Parcelable stream,
                                                String mimeType) {
        // Parcelables that are not a Uri are parsed from their string form.
        Uri uri = stream instanceof Uri ? (Uri) stream : Uri.parse(stream.toString());
        String path = getPathFromUri(uri, mimeType);
        // When checkShareFile reports failure, a toast and finish are already scheduled, and null
        // is returned.
        if (checkShareFile(context, path)) {
            return null;
        }
        return path;
    }

    private static boolean checkShareFile(Context context, String path) {
        // Returns true only for an empty or missing path. A size over the remote
        // "share_content_size" limit (a limit of 0 or less disables the check) shows a toast and
        // finishes the activity but still returns false.
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            showErrorToast(context, R.string.share_content_failed_msg);
            return true;
        }
        Long size = FileUtils.getFileSize(path);
        long longOfConfig = RemoteConfig.getLong("share_content_size", 0L);
        if (longOfConfig > 0 && size > longOfConfig) {
            showErrorToast(context, R.string.share_content_too_large_msg);
        }
        return false;
    }

    private static void showErrorToast(final Context context, final int messageRes) {
        // Runs through the task runner and casts context to Activity, so callers must pass an
        // Activity.
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void onCallback(Exception ex) {
                ToastUtils.show(context, messageRes, 2000);
                ((Activity) context).finish();
            }
        });
    }

    //<editor-fold desc="URI to path">
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Uri uri, String mimeType) {
        // Returns a path, an empty string when the URI cannot be resolved or points into the app
        // data directory, or null from queryDataColumn. Any exception is logged and gives an empty
        // string.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(AppContext.get(), uri)) {
                if (isExternalStorageUri(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // A document id such as "primary:DCIM/a.jpg" splits into the volume and the
                    // relative path; only the primary volume resolves, and other volumes fall
                    // through to the empty result.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        String storagePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        if (isInAppDataDir(AppContext.get(), storagePath)) {
                            return "";
                        }
                        return storagePath;
                    }

                } else if (isDownloadsUri(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // The downloads document id is read as a numeric row id; a non-numeric id
                    // throws, and the catch below turns that into an empty string.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return queryDataColumn(AppContext.get(), contentUri, null, null, mimeType);

                } else if (isMediaDocumentUri(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }

                    // Looks up the media row whose _id equals the part after the colon in the
                    // document id.
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{
                            split[1]
                    };
                    return queryDataColumn(AppContext.get(), contentUri, selection, selectionArgs, mimeType);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(AppContext.get(), uri, null, null, mimeType);

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // Plain file URIs use their path directly, subject to the same data-directory
                // check.
                String filePath = uri.getPath();
                if (isInAppDataDir(AppContext.get(), filePath)) {
                    return "";
                }
                return filePath;

            }
        } catch (Exception ex) {
            Logger.error("CI.ShareHelper", ex);
        }
        return "";
    }

    /**
     * A null path counts as outside; a canonicalisation failure counts as inside.
     */
    private static boolean isInAppDataDir(Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Both sides are canonical, so ".." segments and symbolic links resolve before the
            // comparison. The separator suffix keeps a sibling directory such as dataDir + "2"
            // from matching.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean isExternalStorageUri(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocumentUri(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String queryDataColumn(Context context, Uri uri, String selection,
                                         String[] selectionArgs, String mimeType) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // The projection asks for one column; when the cursor has no columns, the content
                // is copied into the cache instead.
                if (cursor.getColumnCount() > 0) {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(column));
                    if (data.startsWith("content://")) {
                        return null;
                    }
                    if (data.startsWith("/") || data.startsWith("file://")) {
                        String dataPath = data.startsWith("/") ? data : Uri.parse(data).getPath();
                        if (isInAppDataDir(context, dataPath)) {
                            return null;
                        }
                        return data;
                    }
                    return null;
                }
                // no data column: copy the content into the local cache instead
                return copyUriToCache(context, uri, mimeType);
            }
        } catch (Exception ex) {
            Logger.error("CI.ShareHelper", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
    //</editor-fold>

    public static String copyUriToCache(Context context, Uri uri, String mimeType) {
        // The cache subdirectory is named after the escaped URI and is deleted and recreated each
        // time, so sharing the same URI again overwrites the earlier copy. The file name is the
        // escaped URI plus the extension for mimeType, or "text" when mimeType is null; any
        // failure is logged and returns null.
        try {
            String dir = AppState.getCacheDir().getPath() + File.separator + FileUtils.escapeName(uri.toString());
            FileDeleteUtils.deleteLocalFile(dir);
            CacheFile path = CacheFile.fromPath(dir);
            path.mkdirs();
            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            String extension;
            if (mimeType != null) {
                extension = typeMap.getExtensionFromMimeType(mimeType);
            } else {
                extension = "text";
            }
            CacheFile filePathInfo = CacheFile.create(path, String.format("%s.%s", FileUtils.escapeName(uri.toString()), extension));
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileUtils.writeStream(inputStream, filePathInfo);
            return filePathInfo.getAbsolutePath();
        } catch (Exception e) {
            Logger.error("CI.ShareHelper", e);
        }
        return null;
    }
}
