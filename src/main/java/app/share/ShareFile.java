package app.share;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection being transferred as files: the tree of its folders and items
 * ({@link ShareFileItem}), their total size, duration and count, and the folder it is stored in.
 * Subclasses build the tree ({@link #populate}) and say which entries belong to it
 * ({@link #accept}).
 */
public abstract class ShareFile {

    /** A folder or a file of the tree. */
    public static class ShareFileItem {
        private final String name;
        private final String path;
        private final boolean directory;
        private final long size;
        private final long duration;
        private final List<ShareFileItem> children = new ArrayList<ShareFileItem>();
        private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

        public ShareFileItem(String name, String path, boolean directory) {
            this.name = name;
            this.path = path;
            this.directory = directory;
            this.size = 0;
            this.duration = 0;
        }

        public ShareFileItem(MediaItem2 item) {
            this.name = item.getName();
            this.path = item.getFilePath();
            this.directory = false;
            this.size = item.getSize();
            if (item instanceof VideoItem) {
                this.duration = ((VideoItem) item).getDuration();
            } else if (item instanceof MusicItem) {
                this.duration = ((MusicItem) item).getDuration();
            } else {
                this.duration = 0;
            }
        }

        public void add(ShareFileItem child) {
            children.add(child);
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public long getDuration() {
            return duration;
        }

        public boolean getFlag(String key, boolean fallback) {
            Boolean value = flags.get(key);
            return value != null ? value : fallback;
        }

        public void setFlag(String key, boolean value) {
            flags.put(key, value);
        }
    }

    protected ShareFileItem rootItem;
    protected long totalSize;
    protected long totalDuration;
    protected int itemCount;
    private String rootPath;
    private final long date = System.currentTimeMillis();

    protected ShareFile(String rootPath) {
        this.rootPath = rootPath;
    }

    /** Builds the tree from the collection's groups. */
    public abstract void populate(BaseItem root);

    /** Whether an entry of this type and name belongs to the collection. */
    public abstract boolean accept(MediaType type, String name);

    public String getName() {
        return rootItem != null ? rootItem.getName() : null;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /** The folder the collection is stored in. */
    public String getParentPath() {
        return rootPath;
    }

    public long getSize() {
        return totalSize;
    }

    public long getDuration() {
        return totalDuration;
    }

    public int getCount() {
        return itemCount;
    }

    /** When this record was made. */
    public long getDate() {
        return date;
    }
}
