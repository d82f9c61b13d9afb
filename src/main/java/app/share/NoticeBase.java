/*
 * Fields shared by notices: item id, message id, timestamp and read status, which starts at 0.
 * setReadStatus returns the notice itself so calls can be chained.
 */
package app.share;

/**
 * Desc:通知对象基类
 */

public class NoticeBase extends BaseModel implements Message2 {

    @JsonField(value = "id")
    public long itemId;
    @JsonField(value = "msg_id")
    public long msgId;
    @JsonField(value = "timestamp")
    public long timestamp;

    @JsonField(value = "read_status")
    private int readStatus = 0;

    public NoticeBase() {
    }

    public int getReadStatus() {
        return readStatus;
    }

    public NoticeBase setReadStatus(int readStatus) {
        this.readStatus = readStatus;
        return this;
    }
}
