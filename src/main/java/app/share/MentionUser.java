/*
 * Identifies a mentioned user by id and name, both fixed at construction. Equality and hash use
 * the id alone, so two mentions of the same user with different names count as equal, and a set
 * keeps only one of them.
 */
package app.share;

/**
 * Desc:被提到的用户对象
 */

public class MentionUser extends BaseModel {

    @JsonField(value = "id")
    private long userId;
    @JsonField(value = "name")
    private String userName;

    public MentionUser(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "MentionUser{" +
                "id='" + userId + '\'' +
                ", name='" + userName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj instanceof MentionUser
                && this.userId == ((MentionUser) obj).getUserId();
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
}
