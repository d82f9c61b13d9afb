package app.share;

/**
 * One record of a share between devices: a single media item (ItemTask) or a whole collection
 * (CollectionTask), sent to or received from a peer, with its state, progress and error.
 */
public abstract class DownloadItem {

    public enum Direction {
        SEND, RECEIVE
    }

    public enum TaskState {
        WAITING, PROCESSING, COMPLETED, ERROR
    }

    public enum MessageKind {
        ITEM, COLLECTION
    }

    /**
     * "S" when the last download went over the HTTP protocol, "T" over any other.
     */
    public String protocolType;

    private final String id;
    private final Direction direction;
    private final MessageKind kind;
    private volatile TaskState state = TaskState.WAITING;
    private volatile DownloadException error;
    private String deviceId;
    private String groupId;
    private String sessionId;
    private String remotePath;
    private String filePath;
    private volatile long processedBytes;

    protected DownloadItem(String id, MessageKind kind, Direction direction, String deviceId) {
        this.id = id;
        this.kind = kind;
        this.direction = direction;
        this.deviceId = deviceId;
    }

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return id;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isSend() {
        return direction == Direction.SEND;
    }

    public MessageKind getKind() {
        return kind;
    }

    public MessageKind getMessageKind() {
        return kind;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public DownloadException getError() {
        return error;
    }

    public void setError(DownloadException error) {
        this.error = error;
    }

    /**
     * The peer this record is shared with.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getPeerId() {
        return deviceId;
    }

    /**
     * The transfer session the record came in; empty when it is not known.
     */
    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Set when the record is part of a group send (several records sent as one); empty otherwise.
     */
    public String getGroupId() {
        return groupId == null ? "" : groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * Where the content is (sent) or is saved (received).
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSavePath() {
        return filePath;
    }

    public String getFileName() {
        return filePath == null ? getName() : FileUtils.getFileName(filePath);
    }

    public long getProcessedBytes() {
        return processedBytes;
    }

    public void setProcessedBytes(long processedBytes) {
        this.processedBytes = processedBytes;
    }

    /**
     * The bytes the record has when it is done, its whole size; the rows show what was moved of
     * it (TransferItem.getProgress2).
     */
    public long getCompletedBytes() {
        return getSize();
    }

    /**
     * The peer, as the rows name it (SessionViewBinder).
     */
    public String getLabel() {
        return deviceId;
    }

    public String getTitle() {
        return getName();
    }

    public String getDescription() {
        return "DownloadItem{id=" + id + ", kind=" + kind + ", direction=" + direction + ", state=" + state
                + ", device=" + deviceId + ", name=" + getName() + "}";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    public abstract String getName();

    public abstract long getSize();

    public abstract int getCount();

    public abstract MediaType getContentType();

    public MediaType getMediaType() {
        return getContentType();
    }

    public abstract String getSubtitle();

    public abstract String getExtra();

    /**
     * The media item of an item record; null for a collection.
     */
    public MediaItem2 getMedia() {
        return null;
    }

    public MediaItem2 getItem() {
        return getMedia();
    }

    public MediaItem2 getMediaItem() {
        return getMedia();
    }

    public MediaItem2 getContentItem() {
        return getMedia();
    }

    public MediaItem2 getContent() {
        return getMedia();
    }

    public String getPackageName() {
        MediaItem2 media = getMedia();
        return media instanceof AppItem ? ((AppItem) media).getPackageName() : null;
    }

    /**
     * The collection of a collection record; null for an item.
     */
    public CollectionRecord getCollection() {
        return null;
    }

    public ShareFile getRecord() {
        return getCollection();
    }

    public ShareFile getFile() {
        return getCollection();
    }

    public CollectionRecord getSource() {
        return getCollection();
    }

    /**
     * A record of one media item.
     */
    public static class ItemTask extends DownloadItem {
        private final MediaItem2 media;

        public ItemTask(String id, Direction direction, String deviceId, MediaItem2 media) {
            super(id, MessageKind.ITEM, direction, deviceId);
            this.media = media;
        }

        @Override
        public MediaItem2 getMedia() {
            return media;
        }

        @Override
        public String getName() {
            return media.getName();
        }

        @Override
        public long getSize() {
            return media.getSize();
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public MediaType getContentType() {
            return media.getType();
        }

        @Override
        public String getSubtitle() {
            return SizeFormatter.format(media.getSize());
        }

        @Override
        public String getExtra() {
            return media.getId();
        }
    }

    /**
     * A record of a collection (a folder or an album) sent as one.
     */
    public static class CollectionTask extends DownloadItem {
        private final CollectionRecord collection;
        private final String name;
        private final MediaType type;

        public CollectionTask(String id, Direction direction, String deviceId, CollectionRecord collection,
                              String name, MediaType type) {
            super(id, MessageKind.COLLECTION, direction, deviceId);
            this.collection = collection;
            this.name = name;
            this.type = type;
        }

        @Override
        public CollectionRecord getCollection() {
            return collection;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getSize() {
            return collection.getSize();
        }

        @Override
        public int getCount() {
            return collection.getCount();
        }

        @Override
        public MediaType getContentType() {
            return type;
        }

        @Override
        public String getSubtitle() {
            return collection.getCount() + " / " + SizeFormatter.format(collection.getSize());
        }

        @Override
        public String getExtra() {
            return getId();
        }
    }
}
