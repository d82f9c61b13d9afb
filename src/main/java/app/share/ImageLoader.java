package app.share;

import android.text.TextUtils;
import android.widget.ImageView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Image loads for the transfer and address-book screens. Each one goes through ImageLoadHelper or
 * FileIconLoader with the request manager of the calling screen.
 */
public class ImageLoader {

    /** A local media item, with its type icon as placeholder and error image. */
    public static void load(RequestManager requestManager, MediaItem2 item, ImageView imageView) {
        FileIconLoader.loadLocalFileIcon(requestManager, item, imageView);
    }

    /** A file path or URL, with no placeholder. */
    public static void load(RequestManager requestManager, String path, ImageView imageView) {
        ImageLoadHelper.loadUrl(requestManager, path, imageView, 0, Priority.NORMAL, null);
    }

    public static void load(RequestManager requestManager, TransferItem item, ImageView imageView,
                            boolean preferLocalFile) {
        loadTransferIcon(requestManager, item, imageView, preferLocalFile);
    }

    /**
     * The icon of a transfer: the thumbnail of its content item when that item is on this device
     * (or when preferLocalFile is false), else only the icon of its file type.
     */
    public static void loadTransferIcon(RequestManager requestManager, TransferItem item,
                                        ImageView imageView, boolean preferLocalFile) {
        MediaItem2 media = item.getTask().getItem();
        if (media == null) {
            imageView.setImageResource(R.drawable.chat_file_icon_unknown);
            return;
        }
        if (preferLocalFile && !FileUtils.exists(media.getPath())) {
            imageView.setImageResource(FileIconLoader.getIconResForFile(media));
            return;
        }
        FileIconLoader.loadLocalFileIcon(requestManager, media, imageView);
    }

    public static void loadThumbnail(RequestManager requestManager, TransferItem item, ImageView imageView) {
        loadTransferIcon(requestManager, item, imageView, false);
    }

    public static void loadFileIcon(RequestManager requestManager, TransferItem item, ImageView imageView) {
        loadTransferIcon(requestManager, item, imageView, false);
    }

    public static void loadMediaIcon(RequestManager requestManager, MediaItem2 item, ImageView imageView) {
        FileIconLoader.loadLocalFileIcon(requestManager, item, imageView);
    }

    /** A phone contact's avatar, cropped to a circle; the default avatar when it has none. */
    public static void loadAddressBookUser(RequestManager requestManager, AddressBookEntry entry,
                                           ImageView imageView) {
        String avatar = entry.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            requestManager.load(R.drawable.default_user_icon).into(imageView);
        } else {
            ImageLoadHelper.loadUrl(requestManager, avatar, imageView, R.drawable.default_user_icon,
                    null, new CircleCrop());
        }
    }

    /** A full-size preview of a media item, with the given placeholder. */
    public static void display(RequestManager requestManager, MediaItem2 item, ImageView imageView,
                               int placeholder) {
        ImageLoadHelper.loadContentItem(requestManager, item, imageView, placeholder);
    }
}
