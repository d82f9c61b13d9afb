/*
 * Stand-in server (see Server): the chat area's commands, pushes and state. A chat message
 * (command 1100, PayloadMessage{Sender}) goes into its receivers' inboxes as a push: 6000 on the
 * single inbox for a one-to-one chat, 6001 on the group inbox of every other member for a group.
 */
package server;

import java.util.List;

import app.share.PayloadMessage;
import app.share.Sender;

public final class ChatArea {
    /** The chat send (SendProcessor.CMD_SEND_MSG). */
    static final int SEND = 1100;
    static final int PUSH_SINGLE = 6000;
    static final int PUSH_GROUP = 6001;

    private final Server server;

    ChatArea(Server server) {
        this.server = server;
        server.command(SEND, new Server.Command() {
            @Override
            public Server.Reply handle(Server.Call call) throws Exception {
                return send(call.user, call.body(new PayloadMessage()).payload);
            }
        });
    }

    /**
     * The app sends only Sender.sessionId (the peer's uid or the group's id): a group's id names
     * its members, anything else must be a user. The pushed copy carries the receiver in
     * receiverId, which for a group becomes the receiver's session.
     */
    public Server.Reply send(User from, Sender message) {
        if (message == null) {
            return Server.Reply.status(400);
        }
        long id = server.nextId();
        // A file or folder message carries the thumbnails and stream URLs the server keeps.
        server.files.describe(message.file);
        if (message.folder != null && message.folder.items != null) {
            for (app.share.DownloadTask item : message.folder.items) {
                server.files.describe(item);
            }
        }
        List<Long> members = server.contacts.members(message.sessionId);
        if (!members.isEmpty()) {
            if (!members.contains(from.uid)) {
                return Server.Reply.status(404);
            }
            message.receiverId = message.sessionId;
            for (long member : members) {
                if (member != from.uid) {
                    server.push(member, PUSH_GROUP, 2, id, from.uid, message);
                }
            }
            return Server.Reply.status(200);
        }
        // A receiver who has blocked the sender (2008) refuses the message: 404, which the app
        // shows as its send rejected.
        if (server.user(message.sessionId) == null || server.contacts.isBlocked(message.sessionId, from.uid)) {
            return Server.Reply.status(404);
        }
        message.receiverId = message.sessionId;
        server.push(message.sessionId, PUSH_SINGLE, 1, id, from.uid, message);
        return Server.Reply.status(200);
    }
}
