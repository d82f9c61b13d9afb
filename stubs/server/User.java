/* Stand-in server (see Server): one user's account, profile and inboxes. */
package server;

import java.util.ArrayList;
import java.util.List;

import app.share.RequestKey;
import app.share.UserProto;

public final class User {
    public final long uid;
    /** The profile as the server keeps it; relation flags are filled per viewer by view(). */
    public final UserProto profile = new UserProto();
    public String token;
    /** "countryCode mobile" for phone accounts, null for guests. */
    public String phone;
    public String deviceId;
    /**
     * Account fields that the REST user JSON carries besides the profile (notice switches,
     * groupPrivacy ...), as the app reads them at sign-in.
     */
    public final com.google.gson.JsonObject settings = new com.google.gson.JsonObject();
    private final List<RequestKey> singleInbox = new ArrayList<>();
    private final List<RequestKey> groupInbox = new ArrayList<>();
    /** The highest seq the app has acked, per inbox type (index 1 and 2). */
    final long[] acked = new long[3];

    User(long uid) {
        this.uid = uid;
        profile.uuid = uid;
        // No birthday yet: -1, as the app's UserProfile reads an unset one.
        profile.birthday = -1;
    }

    /** The inbox of that type: 2 is the group inbox, anything else the single one. */
    public List<RequestKey> inbox(int type) {
        return type == 2 ? groupInbox : singleInbox;
    }

    /** A fresh copy of this user's profile, for an area to fill the viewer's relation flags in. */
    public UserProto copy() {
        UserProto copy = new UserProto();
        try {
            app.share.ProtoMessage.mergeFrom(copy, Server.bytes(profile));
        } catch (app.share.ProtoException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }
}
