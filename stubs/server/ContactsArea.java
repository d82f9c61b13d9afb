/* Stand-in server (see Server): the contacts area's commands, pushes and state. */
package server;

public final class ContactsArea {
    private final Server server;

    ContactsArea(Server server) {
        this.server = server;
    }

    /** The user's profile as the viewer sees it: relation flags filled from this area's state. */
    public app.share.UserProto view(User viewer, User user) {
        return user.copy();
    }

    /** The uids of a group's members, empty for an unknown group (filled by the contacts area). */
    public java.util.List<Long> members(long groupId) {
        return new java.util.ArrayList<>();
    }

    /** Whether b is on a's friend list (filled by the contacts area). */
    public boolean isFriend(long a, long b) {
        return false;
    }

    /** The uids the user follows (filled by the contacts area). */
    public java.util.List<Long> following(long uid) {
        return new java.util.ArrayList<>();
    }

    /** The uids that follow the user (filled by the contacts area). */
    public java.util.List<Long> followers(long uid) {
        return new java.util.ArrayList<>();
    }
}
