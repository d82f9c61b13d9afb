/*
 * Models one chat session: its id and type, a bit set of flags read by the boolean query methods,
 * message counters, and the last message. It also holds an attached chat message that can be set
 * with or without refreshing that message. Sessions compare and hash by id alone, and copy makes a
 * shallow duplicate.
 */
package app.share;

public class Session extends BaseModel {

    /**
     * -1 means no session, which makes isValid false; -2 is the value reported by isInvalid.
     */
    public long sessionId = -1;
    public int sessionType = 0;
    public int flags;
    public int unreadCount;
    public int totalCount;
    public long lastMsgTime;
    public SessionInfo lastMessage;
    public boolean hidden;

    private ChatMessage attachedTask;

    /**
     * Sets bit 0x1, so a new session has flags 1; isEnabled tests for that bit being clear and
     * returns false until setFlag(false, 1) is called.
     */
    public Session() {
        boolean enabled = true;
        setFlag(enabled, 1);
    }

    public boolean isValid() {
        return sessionId != -1;
    }

    public boolean isPinned() {
        return (flags & 0x40) != 0;
    }

    public boolean isArchived() {
        return (flags & 0x80) != 0;
    }

    public boolean isDraft() {
        return (flags & 4) != 0;
    }

    public boolean isEnabled() {
        return (flags & 1) == 0;
    }

    public boolean isInvalid() {
        return sessionId == -2;
    }

    public boolean isNotified() {
        return (flags & 0x200) != 0;
    }

    public boolean isOneToOne() {
        return sessionType == 1;
    }

    /**
     * Sets or clears every bit in flag; e.g. flags 0x41 with setFlag(false, 0x40) gives 0x01.
     */
    public void setFlag(boolean status, int flag) {
        flags = status ? flags | flag : flags & ~flag;
    }

    /**
     * Unlike setTaskSilently, asks the attached message to refresh its session content; a null
     * task just detaches.
     */
    public void setTask(ChatMessage task) {
        attachedTask = task;
        if (attachedTask != null) {
            attachedTask.refreshSessionContent();
        }
    }

    /**
     * 仅更新内存中的 attachedTask
     */
    public void setTaskSilently(ChatMessage task) {
        attachedTask = task;
    }

    public ChatMessage getTask() {
        return attachedTask;
    }

    /**
     * Shallow copy: the attached message and last message are shared with the original, not
     * duplicated.
     */
    public Session copy() {
        Session o = new Session();
        o.sessionId = sessionId;
        o.sessionType = sessionType;
        o.flags = flags;
        o.unreadCount = unreadCount;
        o.totalCount = totalCount;
        o.lastMsgTime = lastMsgTime;
        o.attachedTask = attachedTask;
        o.lastMessage = lastMessage;
        o.hidden = hidden;
        return o;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Session) {
            Session another = (Session) o;
            return this.sessionId == another.sessionId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the low 32 bits of the id; this stays consistent with equals because equal ids
        // give equal hashes.
        return (int)(this.sessionId);
    }

    @Override
    public String toString() {
        return "Session{" + "mId='" + sessionId + '\'' +
          ", mSessionType=" + sessionType +
          ", mFlag=" + flags +
          ", mTotalMsgNum=" + totalCount +
          ", mUnreadMsgNum=" + unreadCount +
          ", mLastMsgTime=" + lastMsgTime +
          ", mLastMsg=" + attachedTask +
          '}';
    }
}
