package app.share;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File types from extensions: the MIME type of an extension (".mp4" gives "video/mp4"), which is
 * also the format reported for a file, and the content type (photo, video, music, app, archive,
 * document or plain file) of an item.
 */
public class MimeTypeResolver {

    public MimeTypeResolver() {
    }

    private static String extensionOf(String dotExtension) {
        if (dotExtension == null) {
            return "";
        }
        String ext = dotExtension.startsWith(".") ? dotExtension.substring(1) : dotExtension;
        return ext.toLowerCase(Locale.US);
    }

    private static String mimeOf(String dotExtension) {
        String ext = extensionOf(dotExtension);
        return ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /** The MIME type of the extension (with or without its dot), or null when it is unknown. */
    public String getMimeType(String dotExtension) {
        return mimeOf(dotExtension);
    }

    /** The format reported for a file of this extension: its MIME type. */
    public String getFormat(String dotExtension) {
        return mimeOf(dotExtension);
    }

    public String getFormatName(String dotExtension) {
        return mimeOf(dotExtension);
    }

    public String resolve(String dotExtension) {
        return mimeOf(dotExtension);
    }

    /** The item's own media type, or the one its file extension stands for. */
    public static MediaType resolve(MediaItem2 item) {
        if (item == null) {
            return MediaType.FILE;
        }
        if (item.getMediaType() != null) {
            return item.getMediaType();
        }
        return typeOfPath(item.getPath());
    }

    /** The media type that a file path's extension stands for. */
    public static MediaType typeOfPath(String path) {
        String ext = extensionOf(FileUtils.getExtension(path));
        if ("apk".equals(ext)) {
            return MediaType.APP;
        }
        if ("zip".equals(ext) || "rar".equals(ext) || "7z".equals(ext)) {
            return MediaType.ZIP;
        }
        if ("epub".equals(ext)) {
            return MediaType.EBOOK;
        }
        String mime = mimeOf(ext);
        if (TextUtils.isEmpty(mime)) {
            return MediaType.FILE;
        }
        if (mime.startsWith("image/")) {
            return MediaType.PHOTO;
        }
        if (mime.startsWith("video/")) {
            return MediaType.VIDEO;
        }
        if (mime.startsWith("audio/")) {
            return MediaType.MUSIC;
        }
        if (mime.startsWith("text/") || mime.contains("pdf") || mime.contains("msword")
                || mime.contains("officedocument") || mime.contains("ms-excel") || mime.contains("ms-powerpoint")) {
            return MediaType.DOCUMENT;
        }
        return MediaType.FILE;
    }
}
