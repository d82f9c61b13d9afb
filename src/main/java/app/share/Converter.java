/*
 * Translates chat messages and their file or folder attachments to and from network records.
 * toPayload and fromPayload pick the attachment by type code: 6 carries a folder, 2 to 5 carry a
 * single file, and any other code carries only text. Folder conversion hands each item to the
 * single-file converters, so both directions share one per-file mapping. The helpers map between
 * numeric type codes and MediaType values.
 */
package app.share;

import android.text.TextUtils;

/**
 * Bidirectional mapping between internal media domain objects and
 * their network representation records.
 */
public class Converter {

    // ---- Internal -> Payload ----

    public static Sender toPayload(ChatMessage msg) {
        // The text becomes an empty string when null or empty, and normalizeCode sends any code
        // outside 2 to 6 out as 1.
        Sender record = new Sender();
        record.sessionId = msg.getSessionId();
        record.postId = msg.getPostId();
        record.type = normalizeCode(msg.getType());
        record.text = TextUtils.isEmpty(msg.getText()) ? "" : msg.getText();

        // Switches on the raw type rather than the normalized one; the two agree for 2 to 6, and
        // every other code attaches nothing either way.
        switch (msg.getType()) {
            case 6:
                record.folder = toCollectionRecord(msg.getFolderInfo());
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                record.file = toTaskRecord(msg.getFileInfo());
                break;
            default:
                break;
        }

        return record;
    }

    /**
     * Rebuilds a received message as already succeeded, with its id composed from sender and
     * receiver type. Returns null when the type demands an attachment the record lacks, so callers
     * must check the result.
     */
    public static ChatMessage fromPayload(int receiverType, long senderId,
                                           long localUserId, long folderId,
                                           long seqId, long remoteTimestamp,
                                           Sender record) {
        ChatMessage msg = new ChatMessage();
        long composedId = IdWorker.composeId(senderId, receiverType);
        msg.setAllFields(record.type, composedId, remoteTimestamp,
                        localUserId, seqId, folderId, record.postId)
                .setStatusAndRead(ChatMessage.MsgStatus.SUCCEED, 0, 1)
                .setSessionType(receiverType)
                .setRawText(record.text);

        // Type 6 without a folder, or 2 to 5 without a file, yields null; other types keep just
        // the text.
        switch (record.type) {
            case 6:
                if (record.folder == null) return null;
                msg.setFolderInfo(toCollection(record.folder));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (record.file == null) return null;
                msg.setFileInfo(toDownloadTask(record.file, record.type, ""));
                break;
            default:
                break;
        }

        return msg;
    }

    // ---- Task <-> Record ----

    public static FileEntry toDownloadTask(DownloadTask record,
                                            int mediaType, String localPath) {
        FileEntry task = new FileEntry();
        // The display name falls back to the file name when the record has no title.
        String displayName = TextUtils.isEmpty(record.title) ? record.fileName : record.title;
        // The cut size is fixed at TWO_MB_BYTES, 2 * 1024 * 1024 = 2,097,152 bytes, whatever the
        // file's own size.
        task.setTransferTask(FileInfoFactory.createItem(record.fileName, displayName,
                        record.length, record.fileSize, record.totalSize, mediaType))
                .setTransStatus(record.transStatus)
                .setMediumUrl(record.mediumUrl)
                .setTitle(record.remoteUrl)
                .setMd5(record.md5)
                .setLength(record.length)
                .setWidth(record.width)
                .setHeight(record.height)
                .setCutSize(TWO_MB_BYTES)
                .setStreamUrl(record.streamUrl);
        ChatMsgFileUtils.setLocalPath(mediaType, task, localPath);
        return task;
    }

    /**
     * String fields are copied only when non-empty, so empty values leave the record's defaults
     * instead of writing empty strings; sizes, length and dimensions are always copied.
     */
    public static DownloadTask toTaskRecord(FileEntry task) {
        DownloadTask record = new DownloadTask();
        record.md5 = task.getMd5();
        if (!TextUtils.isEmpty(task.getTitle())) {
            record.title = task.getTitle();
        }
        if (!TextUtils.isEmpty(task.getPath())) {
            // For app items the file name is the title plus .apk, e.g. title Maps gives Maps.apk;
            // otherwise it is the name part of the local path. Nothing is set when the path is
            // empty.
            record.fileName = task.getTransferTask().getMediaType().isApp()
                    ? task.getTitle() + ".apk"
                    : FileUtils.getFileName(task.getPath());
        }
        if (!TextUtils.isEmpty(task.getRemoteUrl())) {
            record.remoteUrl = task.getRemoteUrl();
        }
        if (!TextUtils.isEmpty(task.getMediumUrl())) {
            record.mediumUrl = task.getMediumUrl();
        }
        if (!TextUtils.isEmpty(task.getStreamUrl())) {
            record.streamUrl = task.getStreamUrl();
        }
        record.length = task.getLength();
        record.width = task.getWidth();
        record.height = task.getHeight();
        record.totalSize = task.getTotalSize();
        record.fileSize = task.getFileSize();
        return record;
    }

    // ---- Collection <-> Record ----

    public static FolderInfo toCollection(FolderPayload record) {
        FolderInfo collection = new FolderInfo();
        collection.setCollectionId(record.collectionId)
                .setThumbUrl(record.thumbUrl)
                .setName(record.name);

        // All items share one local directory, derived from the collection's type code and name
        // (its name under the session root, which setLocalPath puts in front).
        String localPath = new java.io.File(ChatMsgFileUtils.getLocalDirPath(record.type, record.name)).getName();
        // Every item is converted with the collection's own type code, not a per-item type.
        for (DownloadTask item : record.items) {
            collection.addItem(toDownloadTask(item, record.type, localPath));
        }

        // The item count is taken from how many items were actually added, not from a count in the
        // record.
        collection.setType(typeFromCode(record.type)).setItemCount(collection.getLoadedCount());
        return collection;
    }

    /**
     * The type goes through codeFromType, so a CONTACT folder gets code 8 and types without their
     * own code get 5.
     */
    public static FolderPayload toCollectionRecord(FolderInfo collection) {
        FolderPayload record = new FolderPayload();
        record.collectionId = collection.getCollectionId();
        if (!TextUtils.isEmpty(collection.getName())) {
            record.name = collection.getName();
        }
        if (!TextUtils.isEmpty(collection.getThumbUrl())) {
            record.thumbUrl = collection.getThumbUrl();
        }
        record.type = codeFromType(collection.getType());
        record.items = new DownloadTask[collection.getLoadedCount()];
        for (int i = 0; i < collection.getItems().size(); i++) {
            record.items[i] = toTaskRecord(collection.getItems().get(i));
        }
        return record;
    }

    // ---- Helpers ----

    public static MediaType typeFromCode(int code) {
        // Codes 2, 3 and 4 map to photo, music and video; every other code, including 8 and 5,
        // comes back as FILE.
        switch (code) {
            case 2: return MediaType.PHOTO;
            case 3: return MediaType.MUSIC;
            case 4: return MediaType.VIDEO;
            default: return MediaType.FILE;
        }
    }

    /**
     * Inverse of typeFromCode for photo, music and video, with CONTACT as 8 and any other type as
     * 5; a FILE therefore goes out as 5 and comes back as FILE.
     */
    public static int codeFromType(MediaType type) {
        switch (type) {
            case PHOTO: return 2;
            case MUSIC: return 3;
            case VIDEO: return 4;
            case CONTACT: return 8;
            default: return 5;
        }
    }

    /**
     * Passes 2 to 6 through and collapses everything else to 1, e.g. 8 becomes 1 and 0 becomes 1.
     */
    public static int normalizeCode(int code) {
        switch (code) {
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            default: return 1;
        }
    }

    /**
     * Two mebibytes: 1024 * 1024 * 2 = 2,097,152 bytes.
     */
    private static final long TWO_MB_BYTES = 1024L * 1024L * 2;
}
