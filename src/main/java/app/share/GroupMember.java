/*
 * Holds one group member's id, group nickname and join time, plus the user profile, which is
 * attached only when its uuid matches the id. The display name uses the group nickname first, then
 * the profile nickname, and otherwise the empty string. Equality and hash depend on the id alone,
 * while natural ordering is by join time, earliest first.
 */
package app.share;

import android.text.TextUtils;

/**
 * Desc:群成员
 */

public class GroupMember extends BaseModel implements Comparable {

    @JsonField(value = "id")
    private long userId;

    private UserProfile user;

    @JsonField(value = "group_nickname")
    private String nicknameInGroup;

    @JsonField(value = "join_time")
    private long joinTime;

    public GroupMember() {
    }

    public GroupMember(String nicknameInGroup, long joinTime, UserProfile user) {
        // Reads user.uuid, so user must be non-null; because the id is taken from that same uuid,
        // the bindUser call that follows always attaches the profile.
        this(user.uuid, nicknameInGroup, joinTime);
        bindUser(user);
    }

    public GroupMember(long userId, String nicknameInGroup, long joinTime) {
        this.userId = userId;
        this.nicknameInGroup = nicknameInGroup;
        this.joinTime = joinTime;
    }

    /**
     * 绑定用户对象
     *
     * @param user 用户对象
     */
    public void bindUser(UserProfile user) {
        // A profile for another user is silently ignored, and any previously bound profile is
        // kept, which may be null.
        if (user.uuid != userId) {
            return;
        }
        this.user = user;
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public long getUserId() {
        return userId;
    }

    /**
     * 用户对象
     *
     * @return 用户对象
     */
    public UserProfile getUser() {
        return user;
    }

    /**
     * 展示名
     *
     * @return 展示名
     */
    public String getDisplayName() {
        // A null or empty group nickname falls through to the profile.
        if (!TextUtils.isEmpty(nicknameInGroup)) {
            return nicknameInGroup;
        }
        if (user != null) {
            return user.getNickname();
        }
        return "";
    }

    /**
     * 获取加入时间
     *
     * @return 加入时间
     */
    public long getJoinTime() {
        return joinTime;
    }

    /**
     * 群内名字
     *
     * @return 群内名字
     */
    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    @Override
    public String toString() {
        return "GroupUser{" +
                "mUUID=" + userId +
                ", mNameInGroup='" + nicknameInGroup + '\'' +
                ", mJoinTime=" + joinTime +
                ", mUser=" + user +
                '}';
    }

    @Override
    public int compareTo(Object o) {
        GroupMember that = (GroupMember) o;
        // The cast throws ClassCastException for anything that is not a GroupMember; a member who
        // joined at 100 sorts before one who joined at 200.
        return Long.compare(this.joinTime, that.getJoinTime());
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj instanceof GroupMember
                && userId == ((GroupMember) obj).getUserId();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together, the same as Long.hashCode, so it
        // agrees with equals.
        return (int) (userId ^ (userId >>> 32));
    }
}
