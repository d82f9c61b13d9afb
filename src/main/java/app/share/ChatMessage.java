/*
 * A chat message model whose content kind is chosen by the int type: 1 holds text, 2 to 5 a single
 * file in fileInfo, and 6 a folder in folderInfo. The size, readiness, item count and
 * transfer-status methods switch on that value to pick which attachment to read. The init methods
 * and setFullHeader stamp the routing header and a fresh id, and the chained setters fill the
 * rest; sendType doubles as the delivery state tested by the is... predicates. toJson serializes
 * with BaseModel's Gson builder plus MsgStatusAdapter, which stores status as its ordinal, and
 * fromJson maps that ordinal back; both carry the folder's MediaType by hand. copy rebuilds the
 * attachments by a JSON round trip.
 */
package app.share;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends BaseModel implements Message2 {

    @JsonKey(name = "id")
    private long messageId;

    @JsonKey(name = "sender")
    private long senderId;

    @JsonKey(name = "receiver")
    private long receiverId;

    @JsonKey(name = "session")
    private long sessionId;

    @JsonKey(name = "send_time")
    private long sendTime;

    /**
     * Content kind read by every type switch below; the default 0 is treated like text by
     * isMediaType, isReady, getSize and getItemCount.
     */
    @JsonKey(name = "type")
    private int type = 0;

    /**
     * New messages start at CREATED; fromJson overwrites it from the stored ordinal.
     */
    @JsonKey(name = "status")
    private MsgStatus status = MsgStatus.CREATED;

    @JsonKey(name = "file")
    private FileEntry fileInfo;

    @JsonKey(name = "session_type")
    private int sessionType;

    /**
     * Any value above 0 counts as read in hasRead; initBasic and initBasicWithSubtype set 1, and
     * the other two init methods set 0.
     */
    @JsonKey(name = "read_status")
    private int readStatus = 0;

    @JsonKey(name = "text")
    private String text;

    /**
     * Also serves as the delivery state: 0 is what isSendPending tests, 3, 4, 5 and 6 are what
     * isSending, isSucceeded, isFailed and isCancelled test, and isPrepared needs 1.
     */
    @JsonKey(name = "send_type")
    private int sendType;

    @JsonKey(name = "post")
    private long postId;

    @JsonKey(name = "folder")
    private FolderInfo folderInfo;

    @JsonKey(name = "short_url")
    private String shortUrl;

    @JsonKey(name = "session_content")
    private String sessionContent;

    /**
     * Local-only state; copy carries none of these fields, nor remark, extraInfo, sendTask or
     * statusCode, over to the new message.
     */
    private transient boolean preparedFlag;
    private transient int uploadIndex;
    private transient long[] mediaIds;
    private transient String[] tagNames;

    @JsonKey(name = "share_type")
    private int shareType;

    @JsonKey(name = "share_counts")
    private int shareCounts;

    @JsonKey(name = "share_name")
    private String shareName;

    private transient String remark;
    private transient String extraInfo;
    private transient AbstractMediaParam sendTask;

    /**
     * Stored in JSON as the constant's ordinal through MsgStatusAdapter, so reordering or
     * inserting constants changes what already-stored numbers mean.
     */
    public enum MsgStatus {
        CREATED,
        PREPARING,
        PREPARED,
        SENDING,
        SUCCEED,
        FAILED
    }

    /**
     * Delegates to copy, so the result is a new ChatMessage built setter by setter rather than
     * Object.clone's field copy.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * True for types 2 through 6, the kinds that carry fileInfo or folderInfo.
     */
    public final boolean isMediaType() {
        switch (type) {
            case 6:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
        }
        return false;
    }

    /**
     * A file message is ready once its entry has an md5, and a folder once it has loaded at least
     * itemCount entries; for example, itemCount 5 with 3 loaded gives false. Text and other kinds
     * are always ready.
     */
    public boolean isReady() {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                return fileInfo != null && !TextUtils.isEmpty(fileInfo.getMd5());
            case 6:
                return folderInfo != null && folderInfo.getItemCount() <= folderInfo.getLoadedCount();
            default:
                return true;
        }
    }

    /**
     * The init variants differ only in the sendType, readStatus and send time they pass to
     * setFullHeader; the first three pass the current postId field, so it is kept. This one uses
     * sendType 0, readStatus 1 and the current time.
     */
    public ChatMessage initBasic(long senderId, long receiverId, long sessionId, int sessionType) {
        return setFullHeader(senderId, receiverId, sessionId, sessionType, 0, 1, TimeUtils.now(), postId);
    }

    /**
     * sendType 1, readStatus 0 and the current time.
     */
    public ChatMessage initBasicAlt(long senderId, long receiverId, long sessionId, int sessionType) {
        return setFullHeader(senderId, receiverId, sessionId, sessionType, 1, 0, TimeUtils.now(), postId);
    }

    /**
     * The send time comes from the caller instead of the clock; sendType 2, readStatus 0.
     */
    public ChatMessage initBasicWithType(long senderId, long receiverId, long sessionId, int sessionType, long sendTime) {
        return setFullHeader(senderId, receiverId, sessionId, sessionType, 2, 0, sendTime, postId);
    }

    /**
     * The caller's sendType and postId replace the field values; readStatus 1 and the current
     * time.
     */
    public ChatMessage initBasicWithSubtype(long senderId, long receiverId, long sessionId, int sessionType, int sendType, long postId) {
        return setFullHeader(senderId, receiverId, sessionId, sessionType, sendType, 1, TimeUtils.now(), postId);
    }

    /**
     * Keeps the given messageId instead of drawing a new one, and leaves readStatus, sendType and
     * postId alone; sessionId and receiverId are both assigned senderId.
     */
    public ChatMessage setHeader(long messageId, long senderId, int sessionType, long sendTime) {
        this.messageId = messageId;
        this.senderId = senderId;
        this.sessionId = senderId;
        this.receiverId = senderId;
        this.sessionType = sessionType;
        this.sendTime = sendTime;
        return this;
    }

    /**
     * The current messageId is replaced by one from IdWorker, tagged with sessionType. Every
     * other header field is overwritten too.
     */
    public ChatMessage setFullHeader(long senderId, long receiverId, long sessionId, int sessionType, int sendType, int readStatus, long sendTime, long postId) {
        // The id is drawn first, so every call, even with the same arguments, gives the message a
        // new id, and equals compares that id together with sessionType.
        this.messageId = IdWorker.getInstance().nextIdWithTag(sessionType);
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.readStatus = readStatus;
        this.sendTime = sendTime;
        this.sendType = sendType;
        this.postId = postId;
        return this;
    }

    /**
     * Also switches type to 1; fileInfo and folderInfo are not cleared.
     */
    public ChatMessage setText(String text) {
        this.type = 1;
        this.text = text;
        return this;
    }

    /**
     * The caller picks the type; the file-based methods read fileInfo only for types 2 to 5.
     */
    public ChatMessage setFileContentTyped(int type, FileEntry fileInfo) {
        this.type = type;
        this.fileInfo = fileInfo;
        return this;
    }

    public ChatMessage setFolderContent(FolderInfo folderInfo) {
        this.type = 6;
        this.folderInfo = folderInfo;
        return this;
    }

    /**
     * Unlike setText, the type is the caller's; setRawText leaves type untouched.
     */
    public ChatMessage setTypedText(int type, String text) {
        this.type = type;
        this.text = text;
        return this;
    }

    /**
     * Restores identity and routing without drawing a new id, and leaves sessionType, status,
     * readStatus and sendType as they were.
     */
    public ChatMessage setAllFields(int type, long messageId, long sendTime, long senderId, long receiverId, long sessionId, long postId) {
        this.type = type;
        this.messageId = messageId;
        this.sendTime = sendTime;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.sessionId = sessionId;
        this.postId = postId;
        return this;
    }

    public ChatMessage setStatusAndRead(MsgStatus status, int readStatus, int sendType) {
        this.status = status;
        this.readStatus = readStatus;
        this.sendType = sendType;
        return this;
    }

    public long getMessageId() {
        return messageId;
    }

    public ChatMessage setMessageId(long messageId) {
        this.messageId = messageId;
        return this;
    }

    public long getSenderId() {
        return senderId;
    }

    public ChatMessage setSenderId(long senderId) {
        this.senderId = senderId;
        return this;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public ChatMessage setReceiverId(long receiverId) {
        this.receiverId = receiverId;
        return this;
    }

    public long getSessionId() {
        return sessionId;
    }

    public ChatMessage setSessionId(long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public int getSendType() {
        return sendType;
    }

    public ChatMessage setSendType(int sendType) {
        this.sendType = sendType;
        return this;
    }

    public long getSendTime() {
        return sendTime;
    }

    public ChatMessage setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public int getType() {
        return type;
    }

    public ChatMessage setType(int type) {
        this.type = type;
        return this;
    }

    public int getRawType() {
        return this.type;
    }

    public int getSessionType() {
        return sessionType;
    }

    public ChatMessage setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public MsgStatus getStatus() {
        return status;
    }

    public ChatMessage setStatus(MsgStatus status) {
        this.status = status;
        return this;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public ChatMessage setReadStatus(int readStatus) {
        this.readStatus = readStatus;
        return this;
    }

    /**
     * Never returns null: an unset text reads as an empty string.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    public ChatMessage setRawText(String text) {
        this.text = text;
        return this;
    }

    public ChatMessage setPostId(long postId) {
        this.postId = postId;
        return this;
    }

    public long getPostId() {
        return this.postId;
    }

    public FileEntry getFileInfo() {
        return this.fileInfo;
    }

    public ChatMessage setFileInfo(FileEntry fileInfo) {
        // The check runs before the assignment, so when moving a message away from type 6, setType
        // must be called first.
        Preconditions.isTrue(type != 6);
        this.fileInfo = fileInfo;
        return this;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public ChatMessage setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
        return this;
    }

    public int getUploadFlags() {
        return this.uploadIndex;
    }

    public ChatMessage setUploadIndex(int uploadIndex) {
        this.uploadIndex = uploadIndex;
        return this;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public ChatMessage setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
        return this;
    }

    /**
     * For a folder message the index selects from the loaded items and must be below
     * getLoadedCount. For any other type the index is ignored and fileInfo, possibly null, is
     * returned.
     */
    public FileEntry getFileAt(int index) {
        if (this.type == 6) {
            return this.folderInfo.getItems().get(index);
        }
        return this.fileInfo;
    }

    /**
     * Returns the attachment's own AttachState object, not a copy, so changes made through it show
     * in the attachment; the attachment matching the type must be set.
     */
    public AttachState getTranStatus() {
        return this.type == 6 ? this.folderInfo.getTranStatus() : this.fileInfo.getTransStatus();
    }

    /**
     * A null status is ignored. Otherwise its fields are copied into the attachment's existing
     * AttachState, so references obtained from getTranStatus stay current.
     */
    public void updateTranStatus(AttachState status) {
        if (status == null) {
            return;
        }

        if (this.type == 6) {
            this.folderInfo.setTranStatus(status);
        } else {
            this.fileInfo.setTransStatus(status);
        }
    }

    /**
     * File sizes come from FileEntry.getLength, which reports at least 1. A folder uses its
     * recorded total or the sum of its entries, and other types give 0.
     */
    public long getSize() {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                return fileInfo.getLength();
            case 6:
                return folderInfo.getTotalSize();
        }
        return 0;
    }

    /**
     * For folders this counts entries actually loaded, not the folder's declared itemCount.
     */
    public long getItemCount() {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                return 1;
            case 6:
                return folderInfo.getLoadedCount();
            default:
                return 0;
        }
    }

    public String getSessionContent() {
        return TextUtils.isEmpty(sessionContent) ? "" : sessionContent;
    }

    /**
     * A file name taken from the entry's transfer path wins. A fileInfo without a transfer task
     * falls through to the folder's name, and with neither the content becomes empty.
     */
    public void refreshSessionContent() {
        String name = "";
        if (fileInfo != null && fileInfo.getTransferTask() != null) {
            name = FileUtils.getFileName(fileInfo.getTransferTask().getPath());
        } else if (folderInfo != null) {
            name = folderInfo.getName();
        }
        sessionContent = name;
    }

    /**
     * All three conditions are needed: the flag set, sendType 1 and type 1, so a media message
     * never reports prepared.
     */
    public boolean isPrepared() {
        return preparedFlag && sendType == 1 && type == 1;
    }

    public ChatMessage setPrepared(boolean preparedFlag) {
        this.preparedFlag = preparedFlag;
        return this;
    }

    public boolean hasRead() {
        return this.readStatus > 0;
    }

    public boolean isSendPending() {
        return this.sendType == 0;
    }

    /**
     * True for sendType 0, 3, 4, 5 or 6; false for 1, 2 and any other value.
     */
    public boolean isUnfinished() {
        return this.sendType == 0 || isSending() || isSucceeded() || isFailed() || isCancelled();
    }

    public boolean isQueued() {
        return this.sendType == 0 || this.sendType == 3;
    }

    public boolean isSending() {
        return this.sendType == 3;
    }

    public boolean isFailed() {
        return this.sendType == 5;
    }

    public boolean isSucceeded() {
        return this.sendType == 4;
    }

    public boolean isCancelled() {
        return this.sendType == 6;
    }

    /**
     * True for 3, 4, 5 and 6: sending counts here, while pending 0 does not.
     */
    public boolean isDone() {
        return this.sendType == 3 || this.sendType == 5 || this.sendType == 4 || this.sendType == 6;
    }

    public void setMediaIds(long[] mediaIds) {
        this.mediaIds = mediaIds;
    }

    public void setTagNames(String[] tagNames) {
        this.tagNames = tagNames;
    }

    public long[] getMediaIds() {
        return this.mediaIds;
    }

    public String[] getTagNames() {
        return this.tagNames;
    }

    public int getShareType() {
        return this.shareType;
    }

    public int getShareCount() {
        return this.shareCounts;
    }

    public String getShareName() {
        return this.shareName;
    }

    public ChatMessage setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public ChatMessage setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * Named text values that travel with the message in its JSON (a search keyword ...).
     */
    @JsonKey(name = "extras")
    private java.util.HashMap<String, String> extras;

    /**
     * The map is created on first write; a repeated key replaces the earlier value.
     */
    public ChatMessage setExtra(String key, String value) {
        if (extras == null) {
            extras = new java.util.HashMap<>();
        }
        extras.put(key, value);
        return this;
    }

    /**
     * Returns null both when no extra was ever set and when the key is absent.
     */
    public String getExtraValue(String key) {
        return extras == null ? null : extras.get(key);
    }

    public void removeExtra(String key) {
        if (extras != null) {
            extras.remove(key);
        }
    }

    /**
     * The HTTP status code of the last send attempt (401 verification needed, 404 rejected, 202
     * not shared ...); 0 before any answer.
     */
    private transient int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public ChatMessage setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public AbstractMediaParam getSendTask() {
        return sendTask;
    }

    public void setSendTask(AbstractMediaParam sendTask) {
        this.sendTask = sendTask;
    }

    /**
     * Orders newest first: a later sendTime compares as smaller, so 200 against 100 gives -1.
     * Elements must be ChatMessage, or the casts throw ClassCastException.
     */
    public static class TimeComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareBySendTime((ChatMessage) obj1, (ChatMessage) obj2);
        }

        public int compareBySendTime(ChatMessage msg1, ChatMessage msg2) {
            if (msg1.getSendTime() == msg2.getSendTime()) {
                return 0;
            }

            if (msg1.getSendTime() > msg2.getSendTime()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Covers header, content, status and read fields, but not extras, share data or the local-only
     * state.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ChatMsg{mId=");
        buffer.append(this.messageId);

        buffer.append(", mSenderId=");
        buffer.append(this.senderId);
        buffer.append(", mReceiverId=");
        buffer.append(this.receiverId);
        buffer.append(", mSessionId=");
        buffer.append(this.sessionId);
        buffer.append(", mSessionType=");
        buffer.append(this.sessionType);

        buffer.append(", mSendTime=");
        buffer.append(this.sendTime);
        buffer.append(", mSendType=");
        buffer.append(this.sendType);

        buffer.append(", mType=");
        buffer.append(this.type);
        buffer.append(", mStatus=");
        buffer.append(this.status);

        buffer.append(", mText='");
        buffer.append(this.text);
        buffer.append("', mFileInfo=");
        buffer.append(this.fileInfo);
        buffer.append(", mFolderInfo=");
        buffer.append(this.folderInfo);

        buffer.append(", mReadStatus=");
        buffer.append(this.readStatus);

        buffer.append("}");

        return buffer.toString();
    }

    /**
     * Messages match by messageId plus sessionType; anything else defers to BaseModel's equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ChatMessage) {
            ChatMessage other = (ChatMessage) o;
            if (other.getMessageId() == messageId && other.getSessionType() == sessionType) {
                return true;
            }
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its halves; for example, id 0x100000002 gives
        // 1 ^ 2 = 3. Only messageId is used, which messages equal by the id rule share.
        return (int) (messageId ^ (messageId >>> 32));
    }

    @Override
    public String toJson() {
        // The adapter is registered so status goes out as its ordinal rather than Gson's default
        // enum name.
        GsonBuilder builder = BaseModel.newGsonBuilder();
        builder.registerTypeAdapter(MsgStatus.class, new MsgStatusAdapter());

        String json = builder.create().toJson(this);
        // The Gson output is reparsed with org.json only to add the folder's MediaType string; if
        // that fails, the plain Gson string is returned unchanged.
        try {
            JSONObject obj = new JSONObject(json);
            if (type == 6 && folderInfo != null) {
                JSONObject data = obj.optJSONObject("folder");
                data.put("type", folderInfo.getType().toString());
                obj.put("folder", data);
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    protected void fromJson(JSONObject json) throws JSONException {
        /* status is stored as its ordinal; defaults to succeeded. */
        status = MsgStatus.SUCCEED;
        // getInt throws JSONException when status is absent or not numeric; an ordinal of
        // values().length or more leaves the preset value.
        int index = json.getInt("status");
        if (index < MsgStatus.values().length) {
            status = MsgStatus.values()[index];
        }

        // Acts only when type and folderInfo are already set on this object; any failure while
        // reading the folder's type is printed and ignored.
        if (this.type == 6 && folderInfo != null) {
            try {
                JSONObject data = json.optJSONObject("folder");
                folderInfo.setType(MediaType.fromString(data.optString("type")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps MsgStatus to and from its ordinal number, so both directions depend on the constant
     * order in MsgStatus.
     */
    public static class MsgStatusAdapter implements JsonDeserializer<MsgStatus>, JsonSerializer<MsgStatus> {

        @Override
        public MsgStatus deserialize(JsonElement node, Type type, JsonDeserializationContext context) {
            return deserializeStatus(node, type, context);
        }

        @Override
        public JsonElement serialize(MsgStatus status, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(Integer.valueOf(status.ordinal()));
        }

        public MsgStatus deserializeStatus(JsonElement node, Type type, JsonDeserializationContext context) {
            return MsgStatus.values()[node.getAsInt()];
        }
    }

    /**
     * Header and content scalars go through the chained setters. sessionContent, the share fields,
     * extras and the local-only fields are left at their defaults in the copy.
     */
    public ChatMessage copy() {
        ChatMessage msg = new ChatMessage();
        msg.setMessageId(messageId).setSenderId(senderId).setReceiverId(receiverId).setSessionId(sessionId)
                .setSessionType(sessionType).setSendTime(sendTime).setStatus(status).setType(type)
                .setReadStatus(readStatus).setRawText(text).setSendType(sendType).setPostId(postId)
                .setShortUrl(shortUrl).setPostId(postId);

        if (this.fileInfo != null) {
            // The entry is cloned by a JSON round trip, then the original transfer task object is
            // set on the clone, so both messages share that task. setTransferTask also resets the
            // clone's status total from the task's size.
            String json = this.fileInfo.toJson();
            FileEntry fileInfo = parse(json, FileEntry.class);
            fileInfo.setTransferTask(this.fileInfo.getTransferTask());
            msg.setFileInfo(fileInfo);
        }

        if (this.folderInfo != null) {
            // Folders take the same round trip; the type and the local-only uploader, cache key
            // and thumbs are copied by hand. The copy's itemCount is taken from the original's
            // loaded count, not from its declared itemCount.
            String json = this.folderInfo.toJson();
            FolderInfo folderInfo = parse(json, FolderInfo.class);

            folderInfo.setType(this.folderInfo.getType())
                    .setUploader(this.folderInfo.getUploader())
                    .setItemCount(this.folderInfo.getLoadedCount())
                    .setCacheKey(this.folderInfo.getCacheKey())
                    .setDisplayThumb(this.folderInfo.getDisplayThumb())
                    .setLocalThumb(this.folderInfo.getLocalThumb());

            msg.setFolderInfo(folderInfo);
        }

        return msg;
    }
}
