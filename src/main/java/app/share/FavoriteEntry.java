package app.share;

/**
 * One favourite of a favourites folder: the file, the post it was saved from, its texts and times.
 * type is the file type code that picks the row layout (2 photo, 3 music, 4 video, 5 file,
 * 6 movie).
 */
public class FavoriteEntry extends ListItem {
    public final long itemId;
    public final FileEntry fileInfo;
    public final Post messageItem;
    public final String fileName;
    public final String title;
    public final String description;
    public final long createTime;
    public final long updateTime;
    public final int type;
    public final long favoriteId;
    /** Whether the row has been reported as shown. */
    public boolean selected;

    public FavoriteEntry(long itemId, FileEntry fileInfo, Post messageItem, String fileName, String title,
                         String description, long createTime, long updateTime, int type, long favoriteId) {
        this.itemId = itemId;
        this.fileInfo = fileInfo;
        this.messageItem = messageItem;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.type = type;
        this.favoriteId = favoriteId;
    }

    public FileEntry getFile() {
        return fileInfo;
    }

    public Post getPost() {
        return messageItem;
    }

    /** Who the favourite came from, as the server describes it. */
    public String getSender() {
        return description;
    }

    public String getSubtitle() {
        return description;
    }
}
