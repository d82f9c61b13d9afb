/*
 * Stand-in for the app's backend, its own program (see main): plain Java, state in memory. It
 * serves the REST API on one port (JSON envelope {code, msg, data}: code 200 is success) and the
 * Mars long link on another (20-byte frames; Packet bodies in, HttpResponse bodies out, seq-0
 * pushes on cmd 12 carrying a RequestKey). The SMS gateway is not rebuilt: each code it makes is
 * printed in its log. Each area file (AccountArea, the core's own; ChatArea, ContactsArea,
 * FeedArea, FilesArea, SettingsArea) registers its commands and endpoints in its constructor.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import app.share.Packet;
import app.share.ProtoMessage;
import app.share.ProtoOutput;
import app.share.RequestKey;

public final class Server {

    public static final int REST_PORT = 8080;
    public static final int LINK_PORT = 8081;
    /** The long link's push frames (ServiceProxy's push filter expects 12). */
    public static final int CMD_PUSH = 12;

    /** A long-link command: its answer from the caller's request. */
    public interface Command {
        Reply handle(Call call) throws Exception;
    }

    /** A JSON REST endpoint: the fields of the answer besides code and msg. */
    public interface Endpoint {
        Reply handle(JsonObject request) throws Exception;
    }

    /** One long-link request: the signed-in caller and the Packet it sent. */
    public static final class Call {
        public final Server server;
        public final User user;
        public final Packet packet;

        Call(Server server, User user, Packet packet) {
            this.server = server;
            this.user = user;
            this.packet = packet;
        }

        /** The command's request message read into the given one (left empty without a payload). */
        public <T extends ProtoMessage> T body(T message) throws IOException {
            if (packet.payload != null && packet.payload.length > 0) {
                ProtoMessage.mergeFrom(message, packet.payload);
            }
            return message;
        }
    }

    /** An answer: a status code with a message body (long link) or JSON fields (REST). */
    public static final class Reply {
        public final int status;
        public final ProtoMessage body;
        public final JsonObject json;
        public final String msg;

        private Reply(int status, ProtoMessage body, JsonObject json, String msg) {
            this.status = status;
            this.body = body;
            this.json = json;
            this.msg = msg;
        }

        public static Reply ok(ProtoMessage body) {
            return new Reply(200, body, null, "ok");
        }

        public static Reply status(int status) {
            return new Reply(status, null, null, status == 200 ? "ok" : "error " + status);
        }

        public static Reply status(int status, ProtoMessage body) {
            return new Reply(status, body, null, status == 200 ? "ok" : "error " + status);
        }

        public static Reply json(JsonObject fields) {
            return new Reply(200, null, fields, "ok");
        }

        public static Reply error(int code, String msg) {
            return new Reply(code, null, null, msg);
        }
    }

    /** Every user by uid; areas keep their own state beside it. */
    public final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final Map<Long, Link> online = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final PrintStream out;
    private final String host;
    private long nextUid = 10001;
    private long nextId = 1;
    private HttpServer http;
    private ServerSocket linkSocket;
    private volatile boolean running;
    public AccountArea accounts;
    public ChatArea chat;
    public ContactsArea contacts;
    public FeedArea feed;
    public FilesArea files;
    public SettingsArea settings;

    public Server(String host, PrintStream out) {
        this.host = host;
        this.out = out;
    }

    /** Registers every area's commands and endpoints; areas may call each other's public members. */
    private void registerAreas() {
        accounts = new AccountArea(this);
        chat = new ChatArea(this);
        contacts = new ContactsArea(this);
        feed = new FeedArea(this);
        files = new FilesArea(this);
        settings = new SettingsArea(this);
    }

    /** Starts the server on this machine: java server.Server [host], host 127.0.0.1 unless given. */
    public static void main(String[] args) throws IOException {
        new Server(args.length > 0 ? args[0] : "127.0.0.1", System.out).start();
    }

    public Server start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(address, REST_PORT), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveHttp(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        registerAreas();
        http.start();
        linkSocket = new ServerSocket();
        linkSocket.setReuseAddress(true);
        linkSocket.bind(new InetSocketAddress(address, LINK_PORT));
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLinks();
            }
        }, "server-link");
        acceptor.setDaemon(true);
        acceptor.start();
        log("server up: REST http://" + host + ":" + REST_PORT + ", long link " + host + ":" + LINK_PORT);
        return this;
    }

    public void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
        }
        try {
            if (linkSocket != null) {
                linkSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Link link : new ArrayList<>(online.values())) {
            link.close();
        }
    }

    // ---- registration, for the area files

    public void command(int cmdId, Command command) {
        commands.put(cmdId, command);
    }

    /** A JSON POST endpoint, answered as {code, msg} and the reply's fields (the app reads data.*). */
    public void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A raw HTTP handler for every path under prefix (file bytes, multipart forms). */
    public void http(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    // ---- state

    public void log(String line) {
        log.add(line);
        out.println("[server] " + line);
    }

    /** The log's lines so far (the SMS codes among them). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public synchronized long nextId() {
        return nextId++;
    }

    /** A new user with a fresh uid, rst id and token. */
    public synchronized User newUser() {
        User user = new User(nextUid++);
        user.profile.rstId = "u" + user.uid;
        users.put(user.uid, user);
        issueToken(user);
        for (String notice : new String[]{"Like", "Forward", "Follow", "At", "Recommend"}) {
            user.settings.addProperty("notice" + notice + "Status", 1);
        }
        user.settings.addProperty("groupPrivacy", 1);
        return user;
    }

    /** Gives the user a new token; the old one is refused from now on (405). */
    public synchronized void issueToken(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
        }
        user.token = java.util.UUID.randomUUID().toString();
        byToken.put(user.token, user);
    }

    public User user(long uid) {
        return users.get(uid);
    }

    /** The user that the uid and token name together, or null. */
    public User authenticate(long uid, String token) {
        User user = token == null ? null : byToken.get(token);
        return user != null && user.uid == uid ? user : null;
    }

    public User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public boolean isOnline(long uid) {
        return online.containsKey(uid);
    }

    /** Where a stored file is served. */
    public String baseUrl() {
        return "http://" + host + ":" + REST_PORT;
    }

    /** Keeps bytes and gives the URL this server serves them at. */
    public String storeFile(String name, byte[] bytes) {
        String key = nextId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        stored.put(key, bytes);
        return baseUrl() + "/files/" + key;
    }

    /** The bytes behind a URL from storeFile, or null. */
    public byte[] file(String url) {
        int at = url == null ? -1 : url.indexOf("/files/");
        return at < 0 ? null : stored.get(url.substring(at + 7));
    }

    /**
     * Puts a push in the user's inbox of that type (1 single, 2 group) under the next seq and
     * sends it at once when the user's long link is up; the rest go out after identify. While the
     * link is down the settings area also hands it to the user's FCM token.
     */
    public void push(long uid, int opCode, int type, long sessionId, long senderId, ProtoMessage payload) {
        User user = users.get(uid);
        if (user == null) {
            return;
        }
        RequestKey key = new RequestKey();
        key.opCode = opCode;
        key.type = type;
        key.msgId = System.currentTimeMillis();
        key.sessionId = sessionId;
        key.senderId = senderId;
        key.payload = payload == null ? new byte[0] : bytes(payload);
        synchronized (user) {
            key.seq = user.inbox(type).size() + 1;
            user.inbox(type).add(key);
        }
        log("push " + opCode + " to " + uid + " seq " + key.seq);
        Link link = online.get(uid);
        if (link != null) {
            link.push(key);
        } else {
            settings.offline(user, key);
        }
    }

    public static byte[] bytes(ProtoMessage message) {
        try {
            byte[] bytes = new byte[message.getSerializedSize()];
            message.writeTo(ProtoOutput.newInstance(bytes));
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- long link

    private void acceptLinks() {
        while (running) {
            try {
                Socket socket = linkSocket.accept();
                new Link(this, socket).start();
            } catch (IOException e) {
                if (running) {
                    log("link accept failed: " + e);
                }
            }
        }
    }

    void online(User user, Link link) {
        Link old = online.put(user.uid, link);
        if (old != null && old != link) {
            old.close();
        }
    }

    void offline(User user, Link link) {
        online.remove(user.uid, link);
    }

    Command commandFor(int cmdId) {
        return commands.get(cmdId);
    }

    // ---- REST

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] bytes = stored.get(path.substring(7));
                respond(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                log("REST " + path + ": no such endpoint");
                respond(exchange, 404, new byte[0]);
                return;
            }
            JsonObject request = Rest.requestOf(exchange, this);
            Reply reply = endpoint.handle(request);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", reply.status);
            answer.addProperty("msg", reply.msg);
            if (reply.json != null) {
                for (Map.Entry<String, com.google.gson.JsonElement> field : reply.json.entrySet()) {
                    answer.add(field.getKey(), field.getValue());
                }
            }
            log("REST " + path + " -> " + reply.status);
            respond(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("REST " + path + " failed: " + e);
            respond(exchange, 500, new byte[0]);
        }
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
