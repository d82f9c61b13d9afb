/*
 * Stand-in server (see Server): one long-link connection. Frames are five big-endian int32s
 * (header length 20, version, cmd, seq, body length) and the body. The first request must be
 * identify (Packet cmdId 1000); every later cmd-10 Packet is checked against its uid and token
 * (405 when they do not match or name another account than identify did) and handed to its
 * command; the connection's pushes go to the account identify set; cmd-13 RequestPackets ack inboxes.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.share.HttpResponse;
import app.share.Packet;
import app.share.ProtoMessage;
import app.share.RequestKey;
import app.share.RequestPacket;

final class Link {
    private static final int HEADER_LENGTH = 20;
    private static final int CMD_ACK = 13;
    private static final int IDENTIFY = 1000;

    private final Server server;
    private final Socket socket;
    private final DataOutputStream out;
    private User user;

    Link(Server server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    void start() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "server-link-" + socket.getPort());
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int headerLength = in.readInt();
                in.readInt();
                int cmd = in.readInt();
                int seq = in.readInt();
                int length = in.readInt();
                in.skipBytes(headerLength - HEADER_LENGTH);
                byte[] body = new byte[length];
                in.readFully(body);
                onFrame(cmd, seq, body);
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            close();
        }
    }

    private void onFrame(int cmd, int seq, byte[] body) throws IOException {
        if (cmd == CMD_ACK) {
            RequestPacket ack = ProtoMessage.mergeFrom(new RequestPacket(), body);
            if (user != null && user == server.authenticate(ack.uid, ack.devToken)) {
                int type = ack.cmdId == 2 ? 2 : 1;
                synchronized (user) {
                    user.acked[type] = Math.max(user.acked[type], ack.syncId);
                }
            }
            return;
        }
        Packet packet = ProtoMessage.mergeFrom(new Packet(), body);
        User caller = server.authenticate(packet.uid, packet.devToken);
        if (packet.cmdId == IDENTIFY) {
            answer(seq, Server.Reply.status(caller == null ? 405 : 200));
            server.log("identify uid " + packet.uid + (caller == null ? ": bad token" : ": ok"));
            if (caller != null) {
                user = caller;
                server.online(caller, this);
                sendPending(1);
                sendPending(2);
            }
            return;
        }
        if (caller == null || caller != user) {
            // a bad token, or another account than the one identify set on this connection
            answer(seq, Server.Reply.status(405));
            return;
        }
        Server.Command command = server.commandFor(packet.cmdId);
        Server.Reply reply;
        if (command == null) {
            server.log("cmd " + packet.cmdId + " from " + caller.uid + ": not served");
            reply = Server.Reply.status(404);
        } else {
            try {
                reply = command.handle(new Server.Call(server, caller, packet));
            } catch (Exception e) {
                server.log("cmd " + packet.cmdId + " failed: " + e);
                reply = Server.Reply.status(500);
            }
            server.log("cmd " + packet.cmdId + " from " + caller.uid + " -> " + reply.status);
        }
        answer(seq, reply);
    }

    private void sendPending(int type) {
        List<RequestKey> pending = new ArrayList<>();
        synchronized (user) {
            for (RequestKey key : user.inbox(type)) {
                if (key.seq > user.acked[type]) {
                    pending.add(key);
                }
            }
        }
        for (RequestKey key : pending.subList(Math.max(0, pending.size() - 100), pending.size())) {
            push(key);
        }
    }

    private void answer(int seq, Server.Reply reply) throws IOException {
        HttpResponse response = new HttpResponse();
        response.statusCode = reply.status;
        response.serverTime = System.currentTimeMillis();
        if (reply.body != null) {
            response.body = Server.bytes(reply.body);
        }
        write(10, seq, Server.bytes(response));
    }

    void push(RequestKey key) {
        try {
            write(Server.CMD_PUSH, 0, Server.bytes(key));
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void write(int cmd, int seq, byte[] body) throws IOException {
        out.writeInt(HEADER_LENGTH);
        out.writeInt(1);
        out.writeInt(cmd);
        out.writeInt(seq);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    void close() {
        if (user != null) {
            server.offline(user, this);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
