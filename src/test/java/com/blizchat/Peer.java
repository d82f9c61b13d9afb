/*
 * Acts as a second signed-in user against the test server. The constructor logs in over REST for a
 * token and uid, opens the long-link socket, starts a daemon reader, then identifies (command
 * 1000) and sets its nickname (command 2100). call() frames a Packet under a fresh sequence number
 * and blocks on a per-sequence queue that the reader fills. Frames with sequence 0 are pushes,
 * which the reader acks and queues for awaitPush(). Calls and the reader's acks share one output
 * stream.
 */
package com.blizchat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.share.HttpResponse;
import app.share.IdentifyRequest;
import app.share.Packet;
import app.share.ProtoMessage;
import app.share.RequestKey;
import app.share.RequestPacket;
import app.share.UpdateProfileRequest;
import server.Server;

/**
 * A second user for the tests: signs in over REST with the code from the server's log, names
 * itself, and keeps its own long link (identify, commands, pushes and their acks) as the app does.
 */
public final class Peer {
    /**
     * Shared by every Peer, so sequence numbers do not repeat across instances. Starting at
     * 1000000 keeps them above zero, since 0 marks a push.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(1000000);

    public final long uid;
    public final String token;
    public final String mobile;
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Maps a sequence number to the queue its call() waits on. The reader thread fills it, hence a
     * concurrent map.
     */
    private final Map<Integer, BlockingQueue<byte[]>> answers = new ConcurrentHashMap<>();
    /**
     * Holds pushes in arrival order, filled by the reader after acking and drained by awaitPush().
     */
    private final BlockingQueue<RequestKey> pushes = new LinkedBlockingQueue<>();

    Peer(Server server, String mobile) {
        this.mobile = mobile;
        try {
            post("/verification/getSmsCode/v2", "{\"countryCode\":\"1\",\"mobile\":\"" + mobile + "\"}");
            JsonObject data = post("/user/login", "{\"countryCode\":\"1\",\"mobile\":\"" + mobile
                    + "\",\"validCode\":\"" + Harness.smsCode(mobile) + "\"}").getAsJsonObject("data");
            token = data.get("token").getAsString();
            uid = data.getAsJsonObject("user").get("uuid").getAsLong();
            socket = new Socket(Harness.HOST, Server.LINK_PORT);
            out = new DataOutputStream(socket.getOutputStream());
            // The reader must be running before identify, because call() waits on a queue that
            // only the reader fills. It is a daemon so it does not keep the JVM alive.
            Thread reader = new Thread(this::read, "peer-" + mobile);
            reader.setDaemon(true);
            reader.start();
            IdentifyRequest identify = new IdentifyRequest();
            identify.accountId = uid;
            // Any status other than 200 stops construction.
            if (call(1000, identify).statusCode != 200) {
                throw new AssertionError("identify refused");
            }
            UpdateProfileRequest profile = new UpdateProfileRequest();
            profile.nickname = "Peer " + mobile;
            // No birthday, as the app's form sends one never set (CommandSender.saveItemInfo).
            profile.birthday = -1;
            call(2100, profile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a command as the app does (frame cmd 10, a Packet) and waits for its answer. */
    public HttpResponse call(int cmdId, ProtoMessage request) {
        Packet packet = new Packet();
        packet.cmdId = cmdId;
        packet.uid = uid;
        packet.devToken = token;
        packet.timestamp = System.currentTimeMillis();
        if (request != null) {
            packet.payload = Server.bytes(request);
        }
        // The queue is registered before the write, so an answer that arrives at once still finds
        // it.
        int seq = SEQ.incrementAndGet();
        BlockingQueue<byte[]> answer = new LinkedBlockingQueue<>();
        answers.put(seq, answer);
        try {
            write(10, seq, Server.bytes(packet));
            // Waits up to 10 s. A null means no frame came back with this sequence.
            byte[] body = answer.poll(10, TimeUnit.SECONDS);
            if (body == null) {
                throw new AssertionError("no answer to " + cmdId);
            }
            return ProtoMessage.mergeFrom(new HttpResponse(), body);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            // Removed even on failure, so a late answer is discarded by the reader rather than
            // queued.
            answers.remove(seq);
        }
    }

    /** The next push of that op code (others before it are passed over); fails after 10 s. */
    public RequestKey awaitPush(int opCode) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Waits only for the time left. Pushes with other op codes are consumed and not
                // put back.
                RequestKey key = pushes.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (key != null && key.opCode == opCode) {
                    return key;
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the call still fails below.
            Thread.currentThread().interrupt();
        }
        throw new AssertionError("no push " + opCode + " for " + mobile);
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // The first three header ints are read and ignored; only the sequence and the body
                // length are used.
                in.readInt();
                in.readInt();
                in.readInt();
                int seq = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                // A non-zero sequence answers a call. If no queue waits for it, because the call
                // timed out or never asked, the body is discarded.
                if (seq != 0) {
                    BlockingQueue<byte[]> answer = answers.get(seq);
                    if (answer != null) {
                        answer.add(body);
                    }
                    continue;
                }
                // Sequence 0 is a push. It is acked with frame 13, carrying its type and its seq
                // as syncId, before being queued, so the ack goes out even if no test awaits it.
                RequestKey key = ProtoMessage.mergeFrom(new RequestKey(), body);
                RequestPacket ack = new RequestPacket();
                ack.cmdId = key.type;
                ack.uid = uid;
                ack.devToken = token;
                ack.syncId = key.seq;
                write(13, SEQ.incrementAndGet(), Server.bytes(ack));
                pushes.add(key);
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Synchronized so the caller's commands and the reader's acks never interleave on the stream.
     * Each frame is five ints followed by the body.
     */
    private synchronized void write(int cmd, int seq, byte[] body) throws IOException {
        out.writeInt(20);
        out.writeInt(1);
        out.writeInt(cmd);
        out.writeInt(seq);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private static JsonObject post(String path, String json) throws IOException {
        // Plain HTTP to the test server's REST port on the harness host.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://" + Harness.HOST + ":" + Server.REST_PORT + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream body = connection.getOutputStream()) {
            body.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = new JsonParser().parse(new String(Server.read(in), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // A reply whose code field is not 200 fails with the path and the whole answer. An
            // HTTP error status makes getInputStream throw an IOException instead.
            if (answer.get("code").getAsInt() != 200) {
                throw new AssertionError(path + ": " + answer);
            }
            return answer;
        }
    }
}
