/*
 * A session summary with its mentioned users, read from and written to a BinaryBuffer in a fixed
 * field order: sessionId, name, updateTime, then the items list as one JSON string. readFields and
 * writeFields must keep that order in step, or a stored record is read into the wrong fields.
 */
package app.share;

import java.util.ArrayList;
import java.util.List;

public class SessionInfo extends BaseModel {

    public long sessionId;
    public String name;
    public long updateTime;
    public List<MentionUser> items = new ArrayList<>();

    public SessionInfo() {

    }

    public SessionInfo(long sessionId, String name, long updateTime, List<MentionUser> items) {
        this.sessionId = sessionId;
        this.name = name;
        this.updateTime = updateTime;
        // The given list's elements are copied into this object's own list; null or empty input
        // leaves it empty.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    public static SessionInfo fromStream(BinaryBuffer buffer) {
        SessionInfo info = new SessionInfo();
        info.readFields(buffer);
        return info;
    }

    public void readFields(BinaryBuffer buffer) {
        this.sessionId = buffer.readLong();
        this.name = buffer.readString();
        this.updateTime = buffer.readLong();

        String json = buffer.readString();
        // Parsed users are appended to items rather than replacing them, so reading into a
        // populated object keeps the old entries.
        ArrayList<MentionUser> list = BaseModel.parseList(json, MentionUser.class);
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
    }

    public void writeFields(BinaryBuffer buffer) {
        buffer.writeLong(sessionId);
        buffer.writeString(name);
        buffer.writeLong(updateTime);

        buffer.writeString(BaseModel.listToJson(items));
    }
}
