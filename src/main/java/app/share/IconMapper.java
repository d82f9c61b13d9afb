/*
 * Chooses a drawable resource for a content type, both for single items and for folders, and turns
 * that choice into a Drawable through the context's resources. The item and container methods only
 * read the content type and pass it to the same two mappings. A new type therefore needs a case in
 * getIconRes or getContainerIconRes to get its own icon.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.blizchat.R;

/**
 * The placeholder icon of each kind of content, for items and for the folders (groups) that hold
 * them; shown until a thumbnail loads, or when there is none.
 */
public class IconMapper {

    public static int getIconRes(MediaType type) {
        // A null type gets the unknown-file icon, as does any type without a case below.
        if (type == null) {
            return R.drawable.chat_file_icon_unknown;
        }
        switch (type) {
            case PHOTO:
                return R.drawable.common_photo_default_icon;
            case VIDEO:
                return R.drawable.common_video_default_icon;
            case MUSIC:
                return R.drawable.chat_file_icon_music;
            case APP:
            case GAME:
                return R.drawable.chat_file_icon_apk;
            case CONTACT:
                return R.drawable.contact_avatar;
            case DOCUMENT:
            case EBOOK:
                return R.drawable.chat_file_icon_word;
            case ZIP:
            case FILE:
                return R.drawable.chat_file_icon_file;
            default:
                return R.drawable.chat_file_icon_unknown;
        }
    }

    public static int getContainerIconRes(MediaType type) {
        if (type == null) {
            return R.drawable.folder_file_type_icon;
        }
        // Only MUSIC and VIDEO have folder icons of their own; null and every other type share the
        // plain folder icon.
        switch (type) {
            case MUSIC:
                return R.drawable.folder_music_type_icon;
            case VIDEO:
                return R.drawable.folder_video_type_icon;
            default:
                return R.drawable.folder_file_type_icon;
        }
    }

    public static Drawable getIconDrawable(Context context, MediaType type) {
        return context.getResources().getDrawable(getIconRes(type));
    }

    /**
     * item must not be null; its content type alone picks the icon.
     */
    public static Drawable getItemIcon(Context context, MediaItem2 item) {
        return getIconDrawable(context, item.getContentType());
    }

    public static Drawable getContainerIcon(Context context, BaseItem item) {
        return context.getResources().getDrawable(getContainerIconRes(item.getContentType()));
    }
}
