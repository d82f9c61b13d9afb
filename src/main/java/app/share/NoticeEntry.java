/*
 * A single notice about a post, which carries the acting user, a thumbnail, an operation count and
 * a notice type.
 */
package app.share;

/**
 * Desc:通知实体
 */

public class NoticeEntry extends NoticeBase {

    @JsonField(value = "postId")
    public long postId;
    @JsonField(value = "userInfo")
    public UserProfile userInfo;
    @JsonField(value = "thumbnailUrl")
    public String thumbnailUrl;
    @JsonField(value = "operationCount")
    public long operationCount;
    @JsonField(value = "noticeType")
    public int noticeType;
    @JsonField(value = "noticeTypeName")
    public String noticeTypeName;

    public NoticeEntry() {
    }

    /**
     * Copies the post, thumbnail, type and time from the proto. The message id serves as both
     * msgId and itemId, and the read status is reset.
     */
    public NoticeEntry(GroupProto noticeInfo, UserProfile userInfo, long msgId, long operationCount) {
        this.postId = noticeInfo.postId;
        this.userInfo = userInfo;
        this.operationCount = operationCount;
        this.thumbnailUrl = noticeInfo.thumbnailUrl;
        this.noticeType = noticeInfo.noticeType;
        this.timestamp = noticeInfo.timestamp;
        // 未读
        setReadStatus(0);
        this.msgId = msgId;
        this.itemId = msgId;
        // noticeTypeName stays null when the proto has no type info.
        if (noticeInfo.typeInfo != null) {
            this.noticeTypeName = noticeInfo.typeInfo.typeName;
        }
    }

    /**
     * 通知类型
     *
     * @return 通知类型；
     */
    public int getNoticeType() {
        return noticeType;
    }
}
