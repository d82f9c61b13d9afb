/*
 * Picks placeholder icons and loads file and folder thumbnails into ImageViews through Glide. Each
 * loader prefers local content when the file exists on disk; for the task loaders the message must
 * also be queued. Otherwise it loads the remote URL, with the type icon as placeholder.
 * getIconResForFile maps a file's MIME type, looked up from its extension, to a drawable, then
 * overrides that for video and photo items.
 */
package app.share;

import android.text.TextUtils;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class FileIconLoader {
    /**
     * A queued folder whose uploader file exists shows that local item; otherwise the folder's
     * thumb URL is used. Both paths fall back to the unknown-file icon.
     */
    public static void loadTaskIcon(RequestManager glide, ChatMessage message, ImageView iconView) {
        if (message.isQueued() && message.getFolderInfo().getUploader() != null && FileUtils.exists(message.getFolderInfo().getUploader().getPath())) {
            ImageLoadHelper.loadContentItem(glide, message.getFolderInfo().getUploader(), iconView, R.drawable.chat_file_icon_unknown);
        } else {
            ImageLoadHelper.loadUrl(glide, message.getFolderInfo().getThumbUrl(), iconView, R.drawable.chat_file_icon_unknown, Priority.NORMAL, null);
        }
    }

    /**
     * Three-step fallback: the local transfer item when queued and on disk, then the remote URL
     * over the chat_file_bg placeholder, then just the type icon.
     */
    public static void loadTaskThumbnail(RequestManager glide, ChatMessage message, ImageView iconView) {
        int resId = getIconRes(message.getFileInfo());
        if (message.isQueued() && FileUtils.exists(message.getFileInfo().getPath())) {
            ImageLoadHelper.loadContentItem(glide, message.getFileInfo().getTransferTask(), iconView, resId);
        } else if (!TextUtils.isEmpty(message.getFileInfo().getRemoteUrl())) {
            ImageLoadHelper.loadUrl(glide, message.getFileInfo().getRemoteUrl(), iconView, R.drawable.chat_file_bg, resId, Priority.NORMAL, null);
        } else {
            glide.load(resId).into(iconView);
        }
    }

    public static int getIconRes(FileEntry fileInfo) {
        return getIconResForFile(fileInfo.getTransferTask());
    }

    /**
     * Example: path "a.pdf" resolves to application/pdf and the pdf icon. A null item leaves type
     * empty and keeps the unknown icon. The apk test runs only after a MIME type was found, and
     * video or photo media types override every earlier choice.
     */
    public static int getIconResForFile(MediaItem2 item) {
        int resId = R.drawable.chat_file_icon_unknown;
        String type = "";
        MimeTypeResolver fileExtHelper = new MimeTypeResolver();
        if (item != null) {
            type = fileExtHelper.getMimeType("." + FileUtils.getExtension(item.getPath()));
        }
        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("application/msword")) {
                resId = R.drawable.chat_file_icon_word;
            } else if (type.startsWith("audio/")) {
                resId = R.drawable.chat_file_icon_music;
            } else if (type.startsWith("application/pdf")) {
                resId = R.drawable.chat_file_icon_pdf;
            } else if (TextUtils.equals("apk", FileUtils.getExtension(item.getPath()))) {
                resId = R.drawable.chat_file_icon_apk;
            } else {
                resId = R.drawable.chat_file_icon_file;
            }
        }
        if (item != null && item.getMediaType() == MediaType.VIDEO) {
            resId = R.drawable.common_video_default_icon;
        } else if (item != null && item.getMediaType() == MediaType.PHOTO) {
            resId = R.drawable.common_photo_default_icon;
        }
        return resId;
    }

    public static void loadFileIcon(RequestManager glide, FileEntry fileInfo, ImageView imageView, boolean preferLocalFile) {
        // Same as loadFileThumbnail with fitCenter false.
        loadFileThumbnail(glide, fileInfo, imageView, preferLocalFile, false);
    }

    public static void loadFileThumbnail(RequestManager glide, FileEntry fileInfo, ImageView imageView, boolean preferLocalFile, boolean fitCenter) {
        int resId = getIconRes(fileInfo);
        // The local file wins only when preferLocalFile is set and fileInfo.getPath() exists on
        // disk.
        if (preferLocalFile && FileUtils.exists(fileInfo.getPath())) {
            ImageLoadHelper.loadContentItem(glide, fileInfo.getTransferTask(), imageView, resId);
        } else {
            ImageLoadHelper.loadUrl(glide, fileInfo.getRemoteUrl(), imageView, resId, 0, Priority.NORMAL, null, fitCenter);
        }
    }

    public static void loadLocalFileIcon(RequestManager glide, MediaItem2 fileInfo, ImageView imageView) {
        int resId = getIconResForFile(fileInfo);
        ImageLoadHelper.loadContentItem(glide, fileInfo, imageView, resId);
    }

    /**
     * Returns silently if any argument is null. The image is center-cropped first and then
     * rounded, because MultiTransformation applies them in order.
     */
    public static void loadFileImage(RequestManager requestManager, FileEntry fileInfo, ImageView imageView, boolean preferLocalFile) {
        if (requestManager == null || fileInfo == null || imageView == null) {
            return;
        }

        //默认设置为圆角
        int radius = (int) imageView.getContext().getResources().getDimension(R.dimen.common_3);
        RoundedCorners roundedCornersTransformation = new RoundedCorners(radius);
        MultiTransformation options = new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation);

        int resId = FileIconLoader.getIconRes(fileInfo);
        // This local check uses the transfer task's path rather than fileInfo.getPath(), and
        // requires that task to be present.
        if (preferLocalFile && fileInfo.getTransferTask() != null && FileUtils.exists(fileInfo.getTransferTask().getPath())) {
            ImageLoadHelper.loadContentItem(requestManager, fileInfo.getTransferTask(), imageView, resId, resId, options);
        } else {
            ImageLoadHelper.loadUrl(requestManager, fileInfo.getRemoteUrl(), imageView, resId, Priority.NORMAL, options);
        }
    }
}
